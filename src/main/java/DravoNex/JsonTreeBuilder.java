package DravoNex;

import java.util.Vector;

public class JsonTreeBuilder
{
	// The root node list of a document.
	public Vector<JsonNodeInfo> createRoot(String path, String name, String entityType, boolean array)
	{
		Vector<JsonNodeInfo> nodes = new Vector<JsonNodeInfo>();
		nodes.add(new JsonNodeInfo(name));
		return nodes;
	}
}
