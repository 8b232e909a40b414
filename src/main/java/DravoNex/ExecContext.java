package DravoNex;

import java.util.Hashtable;
import java.util.List;

// The state of one statement's execution: its connection, named attributes ("query" is the statement) and the rows it gives.
public class ExecContext
{
	private final DataSource dataSource;
	private final List<ResultContext> output;
	private final Hashtable<String, Object> attributes = new Hashtable<String, Object>();

	public ExecContext(DataSource dataSource, QueryContext query, List<ResultContext> output)
	{
		this.dataSource = dataSource;
		this.output = output;
		if (query != null)
		{
			attributes.put("query", query);
		}
	}

	public DataSource getDataSource()
	{
		return dataSource;
	}

	public Object getAttribute(String name)
	{
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value)
	{
		attributes.put(name, value);
	}
}
