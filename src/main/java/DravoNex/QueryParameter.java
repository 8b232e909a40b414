package DravoNex;

// A named value: a URL query parameter (with its filter operator and column) or a statement parameter (with its SQL type).
public class QueryParameter
{
	private final String name;
	private Object value;
	private final FilterOperator operator;
	private final ColumnMeta column;
	private final int sqlType;

	public QueryParameter(String name, String value, FilterOperator operator, ColumnMeta column)
	{
		this.name = name;
		this.value = value;
		this.operator = operator;
		this.column = column;
		this.sqlType = java.sql.Types.VARCHAR;
	}

	public QueryParameter(String name, int sqlType, Object value)
	{
		this.name = name;
		this.value = value;
		this.operator = FilterOperator.EQUAL;
		this.column = null;
		this.sqlType = sqlType;
	}

	public String getValue()
	{
		return value == null ? null : value.toString();
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public FilterOperator getOperator()
	{
		return operator;
	}

	public ColumnMeta getColumn()
	{
		return column;
	}

	// The value as given, for binding to a statement.
	public Object getRawValue()
	{
		return value;
	}
}
