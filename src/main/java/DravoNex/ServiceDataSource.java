package DravoNex;

import java.util.ArrayList;
import java.util.Comparator;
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
		if (type == StatementType.SELECT)
		{
			// The plan says what the service does; what it keeps local is done on the returned rows.
			QueryPlan plan = new QueryFilterVisitor().visit(this, query.getStatement(), null);
			if (plan.error != null)
			{
				throw plan.error;
			}
			TableInfo table = getTableInfo(query.getTable().getEntityName());
			List<ResultContext> read = new ArrayList<ResultContext>();
			if (SettingsUtil.startsWith(table.getProperty("resourcepath"), "Report/", true))
			{
				read.addAll(new SwitchablePageProvider(context, new ReportPage()).fetchRecords());
			}
			else
			{
				XmlQueryExecutor executor = new XmlQueryExecutor();
				// Rows sorted here are all read first.
				if (plan.pagingPushed && plan.local.stream().noneMatch(part -> part instanceof OrderByClause))
				{
					executor.setRowLimit(query.getStatement().getRowLimit().valueOr(0));
				}
				executor.execute(this, query, read);
			}
			rows.addAll(selectLocally(query.getStatement(), table, plan, read));
			return rows.size();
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

	// The local part of a SELECT plan: the order, a child table's COUNT(*), the row limit and the select list.
	private List<ResultContext> selectLocally(SelectStatement statement, TableInfo table, QueryPlan plan, List<ResultContext> rows) throws Exception
	{
		ColumnMeta[] columns = table.getColumns();
		Comparator<ResultContext> order = (left, right) -> 0;
		for (Object part : plan.local)
		{
			if (part instanceof OrderByClause)
			{
				ColumnMeta key = table.getColumn(((OrderByClause)part).getColumnName());
				Comparator<ResultContext> byKey = (left, right) ->
				{
					Record record = new Record();
					record.setRow(byColumns(left, columns));
					return record.compare(byColumns(right, columns), key);
				};
				order = order.thenComparing(((OrderByClause)part).isDescending() ? byKey.reversed() : byKey);
			}
		}
		rows.sort(order);
		String countAlias = statement.getCountAlias();
		if (countAlias != null && plan.local.contains(statement.getColumns().get(0)))
		{
			ResultContext row = new ResultContext();
			row.setValue(countAlias, rows.size());
			return List.of(row);
		}
		rows = rows.subList(0, Math.min(rows.size(), statement.getRowLimit().valueOr(rows.size())));
		List<IndexEntry> items = statement.getColumns();
		if (items.size() == 1 && items.get(0) instanceof PrimaryKeyConstraint)
		{
			return rows;
		}
		boolean all = items.stream().anyMatch(item -> item instanceof PrimaryKeyConstraint);
		EvalContext context = new SQLiteEvalContext(this, columns);
		List<Expression> expressions = new ArrayList<Expression>();
		for (IndexEntry item : items)
		{
			// A column is read by its name, a function the service computed by its alias; the rest is evaluated here.
			boolean returned = item instanceof PrimaryKeyConstraint || item instanceof ForeignKeyConstraint || item instanceof FunctionCall && plan.pushed.contains(item);
			expressions.add(returned ? null : toExpression(item));
		}
		List<ResultContext> selected = new ArrayList<ResultContext>();
		for (ResultContext row : rows)
		{
			ResultContext output = all ? row : new ResultContext();
			for (int i = 0; i < items.size(); i++)
			{
				IndexEntry item = items.get(i);
				String name = item.hasAlias() ? item.getAlias() : item.getName();
				if (!(item instanceof PrimaryKeyConstraint))
				{
					output.setValue(name, expressions.get(i) != null ? expressions.get(i).evaluate(context, byColumns(row, columns))
						: row.getValue(item instanceof ForeignKeyConstraint ? item.getName() : name));
				}
			}
			selected.add(output);
		}
		return selected;
	}

	// A returned row read by the position of the table's columns.
	private static DataRow byColumns(ResultContext row, ColumnMeta[] columns)
	{
		return new DataRow()
		{
			@Override
			public Object getValue(int index)
			{
				return row.getValue(columns[index].getName());
			}

			@Override
			public int size()
			{
				return columns.length;
			}
		};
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
		if (SettingsUtil.equalsIgnoreCase(entry.getName(), "ISNULL"))
		{
			return new IsNullFunction((FunctionCall)entry, arguments);
		}
		return new FunctionExpression((FunctionCall)entry, entry.getName(), arguments);
	}
}
