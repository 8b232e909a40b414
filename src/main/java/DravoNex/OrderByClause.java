package DravoNex;

public class OrderByClause
{
	private final String table;
	private final String column;
	private final boolean descending;

	public OrderByClause(String table, String column, boolean descending)
	{
		this.table = table;
		this.column = column;
		this.descending = descending;
	}

	public String getTableName()
	{
		return table;
	}

	public String getColumnName()
	{
		return column;
	}

	public boolean isDescending()
	{
		return descending;
	}
}
