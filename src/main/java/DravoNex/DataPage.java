package DravoNex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

// One page of a resource read by GET: open() prepares the request once, fetchPage() reads the page, the hooks shape it.
public abstract class DataPage
{
	protected ExecContext context;
	protected DataSource config;
	protected ReportSettings pageSettings;
	protected WebRequest operationSettings;
	protected String resourceUri;
	protected String operationName;
	protected String cacheKey;
	protected String resourceName;
	protected Hashtable<String, String> parameters;
	protected int pageSize;
	protected String skip = "0";
	protected int fetchedCount;
	protected AtomicReference<String> nextSkip = new AtomicReference<String>();
	protected ResultContext params;
	protected String templateUri;
	private List<ResultContext> pageRows;

	public void open(ExecContext context) throws QueryException
	{
		this.context = context;
		config = context.getDataSource();
		QueryContext query = (QueryContext)context.getAttribute("query");
		resourceName = query.getTable().getEntityName();
		TableInfo table = ConfigParser.loadTableInfo(context, resourceName, true);
		params = context.createParameters();
		MyobQueryRequest.applyHeaders(params);
		SettingsUtil.applyDefaults(params, MyobQueryRequest.messagePaths, MyobQueryRequest.errorCodePaths);
		ServiceRequest request = new ServiceRequest();
		request.setQuery(query);
		MyobQueryRequest.applyConnectionSettings(context, params, request, false);
		operationSettings = new WebRequest();
		operationSettings.setMethod("GET");
		operationSettings.setFormat(ContentFormat.JSON);
		operationSettings.setRootPath("/json" + SettingsUtil.toText(params.getValue("xpath")));
		templateUri = request.buildUrl();
		pageSettings = new ReportSettings(resourceName, table, query.getFilter(), request.getCompanyFileId());
	}

	// Starts a page: the template URI and the skip a previous page asked for.
	protected void initialize()
	{
		parameters = new Hashtable<String, String>();
		operationSettings.setResourceUri(templateUri);
		String next = nextSkip.getAndSet(null);
		skip = next != null ? next : "0";
		fetchedCount = 0;
	}

	public List<ResultContext> fetchPage() throws QueryException
	{
		pageRows = new ArrayList<ResultContext>();
		do
		{
			beforeFetch();
			ResultContext[] page = context.fetch(new ResultFetcher(), params);
			fetchedCount = page.length;
			for (ResultContext row : page)
			{
				afterFetch(row);
			}
			checkForMoreData(page.length > 0 ? page[page.length - 1] : new ResultContext());
		}
		while (hasMorePages());
		return pageRows;
	}

	public void beforeFetch() throws QueryException
	{
		initialize();
		context.setAttribute("OpSettings", operationSettings);
	}

	public boolean hasMorePages() throws QueryException
	{
		return nextSkip.get() != null;
	}

	public void afterFetch(ResultContext row) throws QueryException
	{
		pageRows.add(row);
	}

	public void checkForMoreData(ResultContext row) throws QueryException
	{
	}
}
