package DravoNex;

import java.math.BigDecimal;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

// Builds a JSON document from values put at paths "/json/A/B" (an object) or "/json[i]/A" (an array of objects).
public class JsonBuilder
{
	private Object root;

	public void put(String path, String value, int type)
	{
		String[] parts = path.split("/");
		JSONObject node;
		if (parts[1].startsWith("json["))
		{
			int index = Integer.parseInt(parts[1].substring(5, parts[1].length() - 1));
			if (root == null)
			{
				root = new JSONArray();
			}
			JSONArray array = (JSONArray)root;
			while (array.length() <= index)
			{
				array.put(new JSONObject());
			}
			node = array.getJSONObject(index);
		}
		else
		{
			if (root == null)
			{
				root = new JSONObject();
			}
			node = (JSONObject)root;
		}
		for (int i = 2; i < parts.length - 1; i++)
		{
			if (node.optJSONObject(parts[i]) == null)
			{
				node.put(parts[i], new JSONObject());
			}
			node = node.getJSONObject(parts[i]);
		}
		node.put(parts[parts.length - 1], toValue(value, type));
	}

	private static Object toValue(String value, int type)
	{
		if (type == JsonValueType.STRING || type == JsonValueType.DEFAULT)
		{
			return value == null ? JSONObject.NULL : value;
		}
		if (value == null || value.isEmpty() || type == JsonValueType.NULL)
		{
			return JSONObject.NULL;
		}
		if (type == JsonValueType.NUMBER)
		{
			return new BigDecimal(value);
		}
		if (type == JsonValueType.BOOLEAN)
		{
			return Boolean.valueOf(value);
		}
		String text = value.trim();
		return text.startsWith("[") || text.startsWith("{") ? new JSONTokener(text).nextValue() : value;
	}

	public void reset()
	{
		root = null;
	}

	@Override
	public String toString()
	{
		return root == null ? "{}" : root.toString();
	}
}
