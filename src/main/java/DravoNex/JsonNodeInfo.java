package DravoNex;

import java.util.Vector;

// A node of a JSON tree: name, value, JsonValueType and children.
public class JsonNodeInfo
{
	public String name;
	public String value;
	public int type;
	public Vector<JsonNodeInfo> children = new Vector<JsonNodeInfo>();

	public JsonNodeInfo(String name)
	{
		this.name = name;
	}
}
