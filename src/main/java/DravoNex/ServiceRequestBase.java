package DravoNex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

// Runs one statement as requests of a REST service: SELECT pages through the resource, INSERT/UPDATE/DELETE send one request.
public abstract class ServiceRequestBase
{
	protected SelectStatement statement;
	protected StatementType statementType;
	protected PreparedData parameters;
	protected TableInfo tableInfo;
	protected boolean enabled;
	protected ServiceRequest requestSettings;
	protected ResultContext results;
	protected QueryBuilder paging;
	protected String entityName;
	protected ExecContext execution;
	protected ExecContext dbContext;
	protected ResultFetcher fetcher;
	protected WebRequest request;
	protected SessionService sessionService;
	protected TableInfo entityTableInfo;
	protected String[] messageXpaths;
	protected String[] errorXpaths;

	public void setStatement(SelectStatement statement) throws QueryException
	{
		this.statement = statement;
		applyTable(statement.getTable());
	}

	public void setStatementType(StatementType statementType)
	{
		this.statementType = statementType;
	}

	public void setParameters(PreparedData parameters)
	{
		this.parameters = parameters;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void applyTable(ColumnRef table) throws QueryException
	{
		tableInfo = table.getMetadata();
	}

	public abstract String buildUrl() throws QueryException;

	public void addSettings(TableInfo table)
	{
		tableInfo = table;
	}

	// The statement's INSERT values or UPDATE SET values by lower-case column name.
	public Hashtable<String, ColumnValue> getColumnValues() throws QueryException
	{
		Hashtable<String, ColumnValue> values = new Hashtable<String, ColumnValue>();
		for (IndexEntry entry : statement.getColumns())
		{
			ColumnMeta column = tableInfo.getColumn(SettingsUtil.normalizeName(entry.getName()));
			values.put(column.getName().toLowerCase(), new ColumnValue(column, entry.getExpression().evaluate().asString(null), null));
		}
		return values;
	}

	public void initServices() throws QueryException
	{
		requestSettings = new ServiceRequest();
		request = new WebRequest();
		fetcher = new ResultFetcher();
	}

	protected void configureSelect()
	{
	}

	protected void buildRequest() throws QueryException
	{
		request.setMethod("GET");
		request.setResourceUri(requestSettings.buildUrl());
	}

	protected String getRequestBody() throws QueryException
	{
		return null;
	}

	protected void validateRequiredColumns() throws QueryException
	{
	}

	public void processRequest(ExecContext context) throws QueryException
	{
		execution = context;
		dbContext = context;
		QueryContext query = (QueryContext)context.getAttribute("query");
		entityName = query.getTable().getEntityName();
		entityTableInfo = ConfigParser.loadTableInfo(context, entityName, true);
		results = context.createParameters();
		initServices();
		setStatement(query.getStatement());
		setStatementType(query.getStatement().getType());
		setParameters(query.getParameters());
		requestSettings.setQuery(query);
	}

	public List<ResultContext> execute(ExecContext context) throws QueryException
	{
		if (!enabled)
		{
			return new ArrayList<ResultContext>();
		}
		processRequest(context);
		buildRequest();
		SettingsUtil.applyDefaults(results, messageXpaths, errorXpaths);
		if (statementType == StatementType.UPDATE || statementType == StatementType.DELETE)
		{
			for (ColumnMeta column : entityTableInfo.getColumns())
			{
				if (column.isIdentity())
				{
					request.setResourceUri(request.getResourceUri() + "/" + ConfigParser.findValue(statement.getCriteria(), column.getName()));
					break;
				}
			}
		}
		if (statementType == StatementType.INSERT)
		{
			validateRequiredColumns();
		}
		if (statementType == StatementType.INSERT || statementType == StatementType.UPDATE)
		{
			request.setBody(getRequestBody());
		}
		context.setAttribute("OpSettings", request);
		if (statementType != StatementType.SELECT || SettingsUtil.isNullOrEmpty(results.getValue("resourcepath")))
		{
			return new ArrayList<ResultContext>(Arrays.asList(context.fetch(fetcher, results)));
		}
		QueryContext query = (QueryContext)context.getAttribute("query");
		String base = request.getResourceUri();
		int top = context.getDataSource().getInt("PageSize", 400);
		List<ResultContext> rows = new ArrayList<ResultContext>();
		ResultContext[] page;
		int skip = 0;
		do
		{
			paging = new ODataQueryBuilder().init(entityName, base, top, "" + skip);
			paging.populateParams(query);
			request.setResourceUri(paging.toQueryString());
			page = context.fetch(fetcher, results);
			rows.addAll(Arrays.asList(page));
			skip += top;
		}
		while (page.length == top);
		return rows;
	}
}
