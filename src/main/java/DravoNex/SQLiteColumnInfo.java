package DravoNex;

// The SQL type of an expression's value.
public class SQLiteColumnInfo
{
	public final int dataType;
	public final int size;
	public final int precision;
	public final int scale;

	public SQLiteColumnInfo(int dataType, int size, int precision, int scale)
	{
		this.dataType = dataType;
		this.size = size;
		this.precision = precision;
		this.scale = scale;
	}
}
