package DravoNex;

// A WHERE part that holds a sub-select (IN (SELECT ..), EXISTS (SELECT ..)).
public class SubqueryFilter implements FilterNode
{
	private final SelectStatement query;

	public SubqueryFilter(SelectStatement query)
	{
		this.query = query;
	}

	public SelectStatement getQuery()
	{
		return query;
	}
}
