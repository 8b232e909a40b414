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
		if (value == null)
		{
			attributes.remove(name);
			return;
		}
		attributes.put(name, value);
	}

	private final List<BaseProcessor> processors = new java.util.ArrayList<BaseProcessor>();
	private ResultContext pendingValues = new ResultContext();

	// Runs the web request kept in "OpSettings" and hands each row to the registered processors.
	public ResultContext[] fetch(ResultFetcher fetcher, ResultContext params) throws QueryException
	{
		fetcher.prepare(this);
		List<ResultContext> rows = ((WebRequest)getAttribute("OpSettings")).execute(params, fetcher);
		for (ResultContext row : rows)
		{
			for (BaseProcessor processor : processors)
			{
				if (processor.isActive())
				{
					processor.processRow(row);
				}
			}
		}
		return rows.toArray(new ResultContext[0]);
	}

	public void addProcessor(BaseProcessor processor)
	{
		processors.add(processor);
	}

	// A value for the next emitted row.
	public void setValue(String name, String value)
	{
		pendingValues.setValue(name, value);
	}

	// Adds a row, with the pending values, to the output.
	public void emit(ResultContext row)
	{
		for (String name : pendingValues.getColumnNames())
		{
			row.setValue(name, pendingValues.getValue(name));
		}
		output.add(row);
		pendingValues = new ResultContext();
	}

	// The request parameters of the connection and of the queried table.
	public ResultContext createParameters() throws QueryException
	{
		ResultContext parameters = new ResultContext();
		RequestBuilder builder = new RequestBuilder();
		builder.init(this, dataSource, parameters);
		builder.bind(dataSource, parameters);
		if (getAttribute("query") != null)
		{
			builder.build();
		}
		return parameters;
	}

	// The connection's bulk rows manager (#TEMP and #CACHE tables), one per connection.
	public BulkRowsManager getBulkRowsManager()
	{
		BulkRowsManager manager = (BulkRowsManager)dataSource.getSession().get("bulkrows");
		if (manager == null)
		{
			manager = new BulkRowsManager(new BulkRowsRuntimeContext(dataSource));
			dataSource.getSession().put("bulkrows", manager);
		}
		return manager;
	}
}
