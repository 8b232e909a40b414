package DravoNex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.drop.Drop;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;

// A statement to run: its SQL text, the parser's tree, the project's statement model and the bound parameters.
public class QueryContext
{
	private final String text;
	private final Statement parsed;
	private final SelectStatement statement;
	private PreparedData parameters;

	private QueryContext(String text, Statement parsed, SelectStatement statement)
	{
		this.text = text;
		this.parsed = parsed;
		this.statement = statement;
	}

	// Parses SQL text ([name] quotes allowed) into the statement model.
	public static QueryContext parse(String sql) throws QueryException
	{
		Statement parsed;
		try
		{
			parsed = CCJSqlParserUtil.parse(sql, parser -> parser.withSquareBracketQuotation(true));
		}
		catch (JSQLParserException e)
		{
			throw new QueryException("Unable to parse the statement: " + sql, e);
		}
		return new QueryContext(sql, parsed, toStatement(parsed, new Hashtable<String, SelectStatement>()));
	}

	public String getText()
	{
		return text;
	}

	public Statement getParsed()
	{
		return parsed;
	}

	public SelectStatement getStatement()
	{
		return statement;
	}

	public ColumnRef getTable()
	{
		return statement.getTable();
	}

	public Criteria getFilter()
	{
		return statement.getCriteria();
	}

	public PreparedData getParameters()
	{
		return parameters;
	}

	public void setParameters(PreparedData parameters)
	{
		this.parameters = parameters;
	}

	private static SelectStatement toStatement(Statement parsed, Map<String, SelectStatement> views) throws QueryException
	{
		if (parsed instanceof Select)
		{
			return toSelect((Select)parsed, views);
		}
		List<ColumnRef> tables = new ArrayList<ColumnRef>();
		List<IndexEntry> columns = new ArrayList<IndexEntry>();
		net.sf.jsqlparser.expression.Expression where = null;
		StatementType type;
		if (parsed instanceof Insert)
		{
			Insert insert = (Insert)parsed;
			tables.add(toTable(insert.getTable()));
			List<?> values = insert.getValues() == null ? new ArrayList<Object>() : insert.getValues().getExpressions();
			if (values.size() == 1 && values.get(0) instanceof ExpressionList)
			{
				values = (List<?>)values.get(0);
			}
			addValues(columns, tables, insert.getColumns(), values);
			type = StatementType.INSERT;
		}
		else if (parsed instanceof Update)
		{
			Update update = (Update)parsed;
			tables.add(toTable(update.getTable()));
			for (UpdateSet set : update.getUpdateSets())
			{
				addValues(columns, tables, set.getColumns(), set.getValues());
			}
			where = update.getWhere();
			type = StatementType.UPDATE;
		}
		else if (parsed instanceof Delete)
		{
			tables.add(toTable(((Delete)parsed).getTable()));
			where = ((Delete)parsed).getWhere();
			type = StatementType.DELETE;
		}
		else if (parsed instanceof CreateTable)
		{
			tables.add(toTable(((CreateTable)parsed).getTable()));
			type = StatementType.CREATE;
		}
		else if (parsed instanceof Drop)
		{
			tables.add(toTable(((Drop)parsed).getName()));
			type = StatementType.DROP;
		}
		else
		{
			throw new QueryException("The statement is not supported: " + parsed);
		}
		Map<String, ColumnRef> aliases = new Hashtable<String, ColumnRef>();
		aliases.put(tables.get(0).getTable().toLowerCase(), tables.get(0));
		SelectStatement statement = new SelectStatement(columns, tables, toFilter(where, tables, aliases), new ArrayList<OrderByClause>(), null);
		statement.type = type;
		statement.criteria = new Criteria(statement.getWhere(), where);
		return statement;
	}

	// INSERT or UPDATE SET columns, each carrying its value.
	private static void addValues(List<IndexEntry> columns, List<ColumnRef> tables, List<Column> names, List<?> values) throws QueryException
	{
		for (int i = 0; names != null && i < names.size(); i++)
		{
			IndexEntry column = new ForeignKeyConstraint(tables.get(0), SettingsUtil.normalizeName(names.get(i).getColumnName()), null);
			IndexEntry value = i < values.size() ? toEntry((net.sf.jsqlparser.expression.Expression)values.get(i), null, tables, null) : null;
			column.setExpression(value instanceof LiteralExpression ? (LiteralExpression)value : new LiteralExpression(String.valueOf(values.get(i))));
			columns.add(column);
		}
	}

	private static SelectStatement toSelect(Select select, Map<String, SelectStatement> views) throws QueryException
	{
		if (select.getWithItemsList() != null)
		{
			views = new Hashtable<String, SelectStatement>(views);
			for (WithItem<?> with : select.getWithItemsList())
			{
				views.put(SettingsUtil.normalizeName(with.getAliasName()).toLowerCase(), toSelect(with.getSelect(), views));
			}
		}
		if (select instanceof ParenthesedSelect)
		{
			return toSelect(((ParenthesedSelect)select).getSelect(), views);
		}
		if (!(select instanceof PlainSelect))
		{
			throw new QueryException("The statement is not supported: " + select);
		}
		PlainSelect plain = (PlainSelect)select;
		List<ColumnRef> tables = new ArrayList<ColumnRef>();
		Map<String, ColumnRef> aliases = new Hashtable<String, ColumnRef>();
		addFrom(plain.getFromItem(), tables, aliases, views);
		for (int i = 0; plain.getJoins() != null && i < plain.getJoins().size(); i++)
		{
			addFrom(((Join)plain.getJoins().get(i)).getFromItem(), tables, aliases, views);
		}
		List<IndexEntry> columns = new ArrayList<IndexEntry>();
		for (SelectItem<?> item : plain.getSelectItems())
		{
			if (item.getExpression() instanceof AllColumns)
			{
				columns.add(new PrimaryKeyConstraint());
			}
			else
			{
				columns.add(toEntry(item.getExpression(), item.getAlias() == null ? null : SettingsUtil.normalizeName(item.getAlias().getName()), tables, aliases));
			}
		}
		List<OrderByClause> order = new ArrayList<OrderByClause>();
		for (int i = 0; plain.getOrderByElements() != null && i < plain.getOrderByElements().size(); i++)
		{
			OrderByElement element = plain.getOrderByElements().get(i);
			IndexEntry entry = toEntry(element.getExpression(), null, tables, aliases);
			ColumnRef table = entry instanceof ForeignKeyConstraint ? ((ForeignKeyConstraint)entry).getTableRef() : null;
			order.add(new OrderByClause(table == null ? null : table.getTable(), entry.getName(), !element.isAsc()));
		}
		net.sf.jsqlparser.expression.Expression limit = plain.getLimit() != null ? plain.getLimit().getRowCount() : plain.getTop() != null ? plain.getTop().getExpression() : null;
		SelectStatement statement = new SelectStatement(columns, tables, toFilter(plain.getWhere(), tables, aliases), order,
			limit instanceof LongValue ? Integer.valueOf((int)((LongValue)limit).getValue()) : null);
		statement.criteria = new Criteria(statement.getWhere(), plain.getWhere());
		return statement;
	}

	private static void addFrom(FromItem item, List<ColumnRef> tables, Map<String, ColumnRef> aliases, Map<String, SelectStatement> views) throws QueryException
	{
		ColumnRef table;
		if (item instanceof Table)
		{
			table = toTable((Table)item);
			SelectStatement view = views.get(table.getTable().toLowerCase());
			if (view != null)
			{
				table.query(view, true);
			}
		}
		else if (item instanceof ParenthesedSelect)
		{
			table = ColumnRef.of(null, null, item.getAlias() == null ? null : SettingsUtil.normalizeName(item.getAlias().getName())).query(toSelect((ParenthesedSelect)item, views), false).build();
		}
		else if (item == null)
		{
			return;
		}
		else
		{
			throw new QueryException("The table is not supported: " + item);
		}
		tables.add(table);
		if (table.getTable() != null)
		{
			aliases.put(table.getTable().toLowerCase(), table);
		}
		if (item.getAlias() != null)
		{
			aliases.put(SettingsUtil.normalizeName(item.getAlias().getName()).toLowerCase(), table);
		}
	}

	private static ColumnRef toTable(Table table)
	{
		return ColumnRef.of(SettingsUtil.normalizeName(table.getDatabaseName()), SettingsUtil.normalizeName(table.getSchemaName()), SettingsUtil.normalizeName(table.getName())).build();
	}

	// A column reference, function call, literal or value list; unqualified columns belong to the first FROM table.
	private static IndexEntry toEntry(net.sf.jsqlparser.expression.Expression expression, String alias, List<ColumnRef> tables, Map<String, ColumnRef> aliases) throws QueryException
	{
		if (expression instanceof Column)
		{
			Column column = (Column)expression;
			ColumnRef table = tables.isEmpty() ? null : tables.get(0);
			if (column.getTable() != null && column.getTable().getName() != null && aliases != null)
			{
				table = aliases.get(SettingsUtil.normalizeName(column.getTable().getName()).toLowerCase());
			}
			String name = SettingsUtil.normalizeName(column.getColumnName());
			if (column.getTable() == null && (name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false")))
			{
				return new LiteralExpression(Boolean.valueOf(name));
			}
			return new ForeignKeyConstraint(table, name, alias);
		}
		if (expression instanceof Function)
		{
			Function function = (Function)expression;
			List<IndexEntry> arguments = new ArrayList<IndexEntry>();
			for (int i = 0; !function.isAllColumns() && function.getParameters() != null && i < function.getParameters().size(); i++)
			{
				if (!(function.getParameters().get(i) instanceof AllColumns))
				{
					arguments.add(toEntry((net.sf.jsqlparser.expression.Expression)function.getParameters().get(i), null, tables, aliases));
				}
			}
			return new FunctionCall(function.getName().toUpperCase(), alias, arguments);
		}
		if (expression instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>)expression).size() != 1 || expression instanceof ExpressionList && !(expression instanceof ParenthesedExpressionList))
		{
			List<IndexEntry> values = new ArrayList<IndexEntry>();
			for (Object value : (ExpressionList<?>)expression)
			{
				values.add(toEntry((net.sf.jsqlparser.expression.Expression)value, null, tables, aliases));
			}
			return new ValueList(values);
		}
		if (expression instanceof ParenthesedExpressionList)
		{
			return toEntry((net.sf.jsqlparser.expression.Expression)((ParenthesedExpressionList<?>)expression).get(0), alias, tables, aliases);
		}
		return new LiteralExpression(toValue(expression));
	}

	private static Object toValue(net.sf.jsqlparser.expression.Expression expression)
	{
		if (expression instanceof StringValue)
		{
			return ((StringValue)expression).getValue().replace("''", "'");
		}
		if (expression instanceof LongValue)
		{
			long value = ((LongValue)expression).getValue();
			return value == (int)value ? Integer.valueOf((int)value) : Long.valueOf(value);
		}
		if (expression instanceof DoubleValue)
		{
			return new BigDecimal(expression.toString());
		}
		if (expression instanceof SignedExpression && ((SignedExpression)expression).getSign() == '-')
		{
			Object value = toValue(((SignedExpression)expression).getExpression());
			return value instanceof Number ? new BigDecimal(value.toString()).negate() : "-" + value;
		}
		if (expression instanceof NullValue)
		{
			return null;
		}
		return expression.toString();
	}

	private static FilterNode toFilter(net.sf.jsqlparser.expression.Expression expression, List<ColumnRef> tables, Map<String, ColumnRef> aliases) throws QueryException
	{
		if (expression == null)
		{
			return null;
		}
		if (expression instanceof AndExpression || expression instanceof OrExpression)
		{
			BinaryExpression binary = (BinaryExpression)expression;
			return new LogicalFilter(toFilter(binary.getLeftExpression(), tables, aliases), expression instanceof AndExpression ? LogicalOperator.And : LogicalOperator.Or,
				toFilter(binary.getRightExpression(), tables, aliases));
		}
		if (expression instanceof NotExpression)
		{
			return new NotFilter(toFilter(((NotExpression)expression).getExpression(), tables, aliases));
		}
		if (expression instanceof Parenthesis)
		{
			return toFilter(((Parenthesis)expression).getExpression(), tables, aliases);
		}
		if (expression instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>)expression).size() == 1)
		{
			return toFilter((net.sf.jsqlparser.expression.Expression)((ParenthesedExpressionList<?>)expression).get(0), tables, aliases);
		}
		if (expression instanceof ExistsExpression)
		{
			return new SubqueryFilter(toSelect((Select)((ExistsExpression)expression).getRightExpression(), new Hashtable<String, SelectStatement>()));
		}
		FilterNode filter;
		if (expression instanceof InExpression)
		{
			InExpression in = (InExpression)expression;
			filter = in.getRightExpression() instanceof Select ? new SubqueryFilter(toSelect((Select)in.getRightExpression(), new Hashtable<String, SelectStatement>()))
				: new ComparisonFilter(toEntry(in.getLeftExpression(), null, tables, aliases), FilterOperator.IN, toValueList(in.getRightExpression(), tables, aliases));
			return in.isNot() ? new NotFilter(filter) : filter;
		}
		FilterOperator operator = expression instanceof EqualsTo ? FilterOperator.EQUAL : expression instanceof NotEqualsTo ? FilterOperator.NOT_EQUAL
			: expression instanceof MinorThan ? FilterOperator.LESS : expression instanceof MinorThanEquals ? FilterOperator.LESS_EQUAL
			: expression instanceof GreaterThan ? FilterOperator.GREATER : expression instanceof GreaterThanEquals ? FilterOperator.GREATER_EQUAL
			: expression instanceof LikeExpression ? FilterOperator.LIKE : null;
		if (operator == null)
		{
			throw new QueryException("The condition is not supported: " + expression);
		}
		BinaryExpression binary = (BinaryExpression)expression;
		if (binary.getRightExpression() instanceof Select)
		{
			return new SubqueryFilter(toSelect((Select)binary.getRightExpression(), new Hashtable<String, SelectStatement>()));
		}
		filter = new ComparisonFilter(toEntry(binary.getLeftExpression(), null, tables, aliases), operator, toEntry(binary.getRightExpression(), null, tables, aliases));
		return expression instanceof LikeExpression && ((LikeExpression)expression).isNot() ? new NotFilter(filter) : filter;
	}

	private static IndexEntry toValueList(net.sf.jsqlparser.expression.Expression expression, List<ColumnRef> tables, Map<String, ColumnRef> aliases) throws QueryException
	{
		IndexEntry entry = toEntry(expression, null, tables, aliases);
		return entry instanceof ValueList ? entry : new ValueList(new ArrayList<IndexEntry>(List.of(entry)));
	}
}
