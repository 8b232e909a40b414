package DravoNex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

// Runs a SELECT as paged GET requests of the table's resource and emits one row per returned entity.
public abstract class AbstractQueryExecutor implements QueryExecutor, RecordListener
{
	protected TableConfig tableMeta;
	protected DataSource settings;
	protected ResultContext resultContext;
	protected ExecContext execContext;
	protected Hashtable<String, String> extraColumns;
	protected boolean pagingEnabled;
	protected boolean pagedSource;
	protected String resourceUrl;
	protected String resourcePath;
	protected String basePath;
	protected String hrefField;
	protected String apiVersion;
	protected boolean countEnabled;
	protected boolean fetchAll;
	protected boolean supportsPush;
	private String dateFormat;
	private String dateTimeFormat;
	private int pageLimit;
	private int rowLimit = Integer.MAX_VALUE;

	@Override
	public int execute(DataSource source, QueryContext query) throws Exception
	{
		return execute(source, query, new ArrayList<ResultContext>());
	}

	@Override
	public int execute(DataSource source, QueryContext query, List<ResultContext> sources) throws Exception
	{
		runQuery(new ExecContext(source, query, sources));
		return sources.size();
	}

	// No more pages are asked for once this many rows are read (the plan pushed the row limit).
	public void setRowLimit(int rowLimit)
	{
		this.rowLimit = rowLimit;
	}

	public abstract void runQuery(ExecContext context) throws QueryException;

	public abstract void applyCountMode() throws QueryException;

	protected void initRequest(ExecContext context)
	{
		execContext = context;
		settings = context.getDataSource();
		resultContext = new ResultContext();
		extraColumns = new Hashtable<String, String>();
		pagingEnabled = false;
		tableMeta.setQuery((QueryContext)context.getAttribute("query"));
	}

	protected void executeRequest(ExecContext context) throws QueryException
	{
		applyCountMode();
		QueryContext query = (QueryContext)context.getAttribute("query");
		WebRequest request = new WebRequest();
		request.setMethod("GET");
		request.setFormat(ContentFormat.JSON);
		request.setRootPath("/json" + SettingsUtil.toText(resultContext.getValue("xpath")));
		for (int i = 0; i < resultContext.count("elementmap:name"); i++)
		{
			request.addElement(resultContext.getAt("elementmap:name", i), resultContext.getAt("elementmap:path", i));
		}
		ResultFetcher fetcher = new ResultFetcher();
		pageLimit = SettingsUtil.toInt(resultContext.getValue("top"), settings.getInt("PageSize", 1000));
		Object saved = context.getAttribute("OpSettings");
		context.setAttribute("OpSettings", request);
		try
		{
			int skip = 0;
			int read = 0;
			ResultContext[] rows;
			do
			{
				QueryBuilder paging = new ODataQueryBuilder().init(query.getTable().getEntityName(), resourceUrl, pageLimit, "" + skip);
				paging.populateParams(query);
				request.setResourceUri(paging.toQueryString());
				rows = context.fetch(fetcher, resultContext);
				for (ResultContext row : rows)
				{
					processElement(row, false, new Hashtable<String, String>(), resultContext.getValue("pushOnNavigation"), rows.length,
						SettingsUtil.isNullOrEmpty(resultContext.getValue("subrepeatXPaths")), extraColumns, null);
				}
				skip += pageLimit;
				read += rows.length;
			}
			while (pagingEnabled && !pagedSource && fetcher.itemCount > 0 && read < rowLimit && shouldContinue(fetcher.itemCount));
		}
		finally
		{
			context.setAttribute("OpSettings", saved);
		}
	}

	// Another page is asked for while the last one was full.
	public boolean shouldContinue(int returnedRows)
	{
		return returnedRows >= pageLimit;
	}

	@Override
	public void processRecord(ResultContext record) throws QueryException
	{
		execContext.emit(record);
	}

	protected void processElement(ResultContext record, boolean forceParse, Hashtable<String, String> values, String parentKey, int length,
		boolean isRootElement, Hashtable<String, String> keyColumns, List<String> parentValues) throws QueryException
	{
		for (Map.Entry<String, String> entry : keyColumns.entrySet())
		{
			record.setValue(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, String> entry : values.entrySet())
		{
			record.setValue(entry.getKey(), entry.getValue());
		}
		processRecord(record);
	}

	protected void setDateFormat(String format)
	{
		dateFormat = format;
	}

	protected void setDateTimeFormat(String format)
	{
		dateTimeFormat = format;
	}
}
