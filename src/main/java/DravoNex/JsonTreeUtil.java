package DravoNex;

import java.util.Vector;
import org.json.JSONObject;
import org.json.JSONTokener;

// Builds JSON trees of JsonNodeInfo from value paths and writes them as JSON text.
public class JsonTreeUtil
{
	// Sets the value at the path, creating the nodes on the way.
	public static void addNode(Vector nodes, String[] path, int type, String value, boolean a, boolean b, boolean c)
	{
		JsonNodeInfo node = null;
		for (String part : path)
		{
			node = find(nodes, part);
			if (node == null)
			{
				node = new JsonNodeInfo(part);
				nodes.add(node);
			}
			nodes = node.children;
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
			JsonNodeInfo match = find(target, node.name);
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
		return toValue(nodes.get(0)).toString();
	}

	private static JsonNodeInfo find(Vector<JsonNodeInfo> nodes, String name)
	{
		return nodes.stream().filter(node -> node.name.equals(name)).findFirst().orElse(null);
	}

	private static Object toValue(JsonNodeInfo node)
	{
		if (!node.children.isEmpty())
		{
			JSONObject object = new JSONObject();
			node.children.forEach(child -> object.put(child.name, toValue(child)));
			return object;
		}
		if (node.value == null || node.type == JsonValueType.NULL)
		{
			return JSONObject.NULL;
		}
		if (node.type == JsonValueType.STRING || node.type == JsonValueType.DEFAULT)
		{
			return node.value;
		}
		return node.value.isEmpty() ? JSONObject.NULL : new JSONTokener(node.value).nextValue();
	}
}
