package DravoNex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

// The MYOB AccountRight connection.
public class ServiceDataSource extends DataSource
{
	ResultSetModel lastInsert;

	public ServiceDataSource(Properties properties)
	{
		super(properties);
	}

	// Lower-case table name -> TableInfo of every FROM table.
	public Hashtable<String, TableInfo> getTableInfos(SelectStatement statement) throws QueryException
	{
		Hashtable<String, TableInfo> infos = new Hashtable<String, TableInfo>();
		for (ColumnRef table : statement.getTables())
		{
			infos.put(table.getTable().toLowerCase(), getTableInfo(table.getTable()));
		}
		return infos;
	}

	// The table and rows of this connection's last INSERT, or null.
	public ResultSetModel getLastInsert()
	{
		return lastInsert;
	}

	public int execute(QueryContext query) throws Exception
	{
		return execute(query, new ArrayList<ResultContext>());
	}

	// The program's start for a statement: SELECT rows, or the service's answers to INSERT/UPDATE/DELETE, are added to the list.
	public int execute(QueryContext query, List<ResultContext> rows) throws Exception
	{
		StatementType type = query.getStatement().getType();
		ExecContext context = new ExecContext(this, query, rows);
		if (type == StatementType.SELECT && query.getStatement().getTables().isEmpty())
		{
			// A SELECT without FROM, such as SELECT SCOPE_IDENTITY(), is evaluated here.
			ResultContext row = new ResultContext();
			for (IndexEntry column : query.getStatement().getColumns())
			{
				row.setValue(column.hasAlias() ? column.getAlias() : column.getName(), toExpression(column).evaluate(new SQLiteEvalContext(this), null));
			}
			rows.add(row);
			return 1;
		}
		if (type == StatementType.SELECT && SettingsUtil.startsWith(getTableInfo(query.getTable().getEntityName()).getProperty("resourcepath"), "Report/", true))
		{
			rows.addAll(new SwitchablePageProvider(context, new ReportPage()).fetchRecords());
			return rows.size();
		}
		if (type == StatementType.SELECT)
		{
			return new XmlQueryExecutor().execute(this, query, rows);
		}
		MyobQueryRequest request = type == StatementType.INSERT ? new MyobInsertRequest() : type == StatementType.UPDATE ? new MyobUpdateRequest()
			: type == StatementType.DELETE ? new MyobDeleteRequest() : null;
		if (request == null)
		{
			throw ErrorFactory.create("Statement type '{0}' is not supported.", type);
		}
		List<ResultContext> answers = request.execute(context);
		rows.addAll(answers);
		if (type == StatementType.INSERT)
		{
			lastInsert = new ResultSetModel(ColumnRef.of(null, null, query.getTable().getEntityName()).build(), null);
			for (ResultContext answer : answers)
			{
				lastInsert.addSource(answer);
			}
		}
		return answers.size();
	}

	private static Expression toExpression(IndexEntry entry)
	{
		if (!(entry instanceof FunctionCall))
		{
			return (Expression)entry;
		}
		List<Expression> arguments = new ArrayList<Expression>();
		for (IndexEntry argument : ((FunctionCall)entry).getArguments())
		{
			arguments.add(toExpression(argument));
		}
		return new FunctionExpression((FunctionCall)entry, entry.getName(), arguments);
	}
}
