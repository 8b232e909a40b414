package DravoNex;

// A column's value in an INSERT or UPDATE.
public class ColumnValue
{
	private final ColumnMeta column;
	private final String value;
	private final String arguments;

	public ColumnValue(ColumnMeta column, String value, String arguments)
	{
		this.column = column;
		this.value = value;
		this.arguments = arguments;
	}

	public ColumnMeta getColumn()
	{
		return column;
	}

	public String getValue()
	{
		return value;
	}

	public String getArguments()
	{
		return arguments;
	}
}
