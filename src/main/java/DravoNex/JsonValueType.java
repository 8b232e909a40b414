package DravoNex;

// Value types of JSON request bodies.
public class JsonValueType
{
	public static final int DEFAULT = -1;
	public static final int STRING = 2;
	public static final int NUMBER = 3;
	public static final int BOOLEAN = 4;
	public static final int NULL = 5;
	public static final int COLLECTION = 6;
}
