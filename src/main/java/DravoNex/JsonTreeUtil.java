package DravoNex;

import java.util.Vector;
import org.json.JSONObject;
import org.json.JSONTokener;

// Builds JSON trees of JsonNodeInfo from value paths and writes them as JSON text.
public class JsonTreeUtil
{
	// Sets the value at the path (its first part is the root), creating the nodes on the way.
	public static void addNode(Vector nodes, String[] path, int type, String value, boolean a, boolean b, boolean c)
	{
		Vector<JsonNodeInfo> level = nodes;
		JsonNodeInfo node = null;
		for (String part : path)
		{
			node = null;
			for (JsonNodeInfo each : level)
			{
				if (each.name.equals(part))
				{
					node = each;
				}
			}
			if (node == null)
			{
				node = new JsonNodeInfo(part);
				level.add(node);
			}
			level = node.children;
		}
		node.value = value;
		node.type = type;
	}

	public static void addNestedNode(Vector nodes, String[] path, String kind, String value, int depth, boolean a, boolean b, boolean c)
	{
		addNode(nodes, path, JsonValueType.COLLECTION, value, a, b, c);
	}

	// Moves the second tree's nodes under the first tree's nodes of the same name.
	public static void mergeNodes(Vector<JsonNodeInfo> target, Vector<JsonNodeInfo> source, int depth)
	{
		for (JsonNodeInfo node : source)
		{
			JsonNodeInfo match = null;
			for (JsonNodeInfo each : target)
			{
				if (each.name.equals(node.name))
				{
					match = each;
				}
			}
			if (match == null)
			{
				target.add(node);
			}
			else
			{
				mergeNodes(match.children, node.children, depth + 1);
			}
		}
	}

	public static String toJson(Vector<JsonNodeInfo> nodes, Boolean pretty)
	{
		Object value = toValue(nodes.get(0));
		return pretty ? ((JSONObject)value).toString(2) : value.toString();
	}

	private static Object toValue(JsonNodeInfo node)
	{
		if (node.children.isEmpty())
		{
			if (node.value == null || node.type == JsonValueType.NULL)
			{
				return JSONObject.NULL;
			}
			if (node.type == JsonValueType.NUMBER || node.type == JsonValueType.BOOLEAN || node.type == JsonValueType.COLLECTION)
			{
				return new JSONTokener(node.value).nextValue();
			}
			return node.value;
		}
		JSONObject object = new JSONObject();
		for (JsonNodeInfo child : node.children)
		{
			object.put(child.name, toValue(child));
		}
		return object;
	}
}
