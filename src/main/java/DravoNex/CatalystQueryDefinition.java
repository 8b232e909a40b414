package DravoNex;

public class CatalystQueryDefinition
{
	private final QueryContext query;

	public CatalystQueryDefinition(QueryContext query, int version)
	{
		this.query = query;
	}

	public QueryContext getQuery()
	{
		return this.query;
	}
}
