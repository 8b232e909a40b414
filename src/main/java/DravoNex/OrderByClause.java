package DravoNex;

public class OrderByClause
{
	private final String table;

	public OrderByClause(String table)
	{
		this.table = table;
	}

	public String getTableName()
	{
		return table;
	}
}
