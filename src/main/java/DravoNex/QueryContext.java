package DravoNex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.*;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.conditional.*;
import net.sf.jsqlparser.expression.operators.relational.*;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.*;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.drop.Drop;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.*;
import net.sf.jsqlparser.statement.update.*;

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
		return new QueryContext(sql, parsed, toStatement(parsed, new Hashtable<>()));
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
		List<ColumnRef> tables = new ArrayList<>();
		Map<String, ColumnRef> aliases = new Hashtable<>();
		List<IndexEntry> columns = new ArrayList<>();
		Expression where = null;
		StatementType type;
		if (parsed instanceof Insert)
		{
			Insert insert = (Insert)parsed;
			addFrom(insert.getTable(), tables, aliases, views);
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
			addFrom(update.getTable(), tables, aliases, views);
			for (UpdateSet set : update.getUpdateSets())
			{
				addValues(columns, tables, set.getColumns(), set.getValues());
			}
			where = update.getWhere();
			type = StatementType.UPDATE;
		}
		else if (parsed instanceof Delete)
		{
			addFrom(((Delete)parsed).getTable(), tables, aliases, views);
			where = ((Delete)parsed).getWhere();
			type = StatementType.DELETE;
		}
		else if (parsed instanceof CreateTable)
		{
			addFrom(((CreateTable)parsed).getTable(), tables, aliases, views);
			type = StatementType.CREATE;
		}
		else if (parsed instanceof Drop)
		{
			addFrom(((Drop)parsed).getName(), tables, aliases, views);
			type = StatementType.DROP;
		}
		else
		{
			throw new QueryException("The statement is not supported: " + parsed);
		}
		SelectStatement statement = new SelectStatement(columns, tables, toFilter(where, tables, aliases), new ArrayList<>(), null);
		statement.type = type;
		statement.criteria = new Criteria(statement.getWhere(), where);
		return statement;
	}

	// INSERT or UPDATE SET columns, each carrying its value.
	private static void addValues(List<IndexEntry> columns, List<ColumnRef> tables, List<Column> names, List<?> values) throws QueryException
	{
		if (names != null && names.size() > values.size())
		{
			throw new QueryException("There are more columns in the INSERT statement than values specified in the VALUES clause.");
		}
		for (int i = 0; names != null && i < names.size(); i++)
		{
			IndexEntry column = new ForeignKeyConstraint(tables.get(0), SettingsUtil.normalizeName(names.get(i).getColumnName()), null);
			IndexEntry value = i < values.size() ? toEntry((Expression)values.get(i), null, tables, null) : null;
			column.setExpression(value instanceof LiteralExpression ? (LiteralExpression)value : new LiteralExpression(String.valueOf(values.get(i))));
			columns.add(column);
		}
	}

	private static SelectStatement toSelect(Select select, Map<String, SelectStatement> views) throws QueryException
	{
		if (select.getWithItemsList() != null)
		{
			views = new Hashtable<>(views);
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
		List<ColumnRef> tables = new ArrayList<>();
		Map<String, ColumnRef> aliases = new Hashtable<>();
		addFrom(plain.getFromItem(), tables, aliases, views);
		for (int i = 0; plain.getJoins() != null && i < plain.getJoins().size(); i++)
		{
			addFrom(plain.getJoins().get(i).getFromItem(), tables, aliases, views);
		}
		List<IndexEntry> columns = new ArrayList<>();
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
		List<OrderByClause> order = new ArrayList<>();
		for (int i = 0; plain.getOrderByElements() != null && i < plain.getOrderByElements().size(); i++)
		{
			OrderByElement element = plain.getOrderByElements().get(i);
			IndexEntry entry = toEntry(element.getExpression(), null, tables, aliases);
			ColumnRef table = entry instanceof ForeignKeyConstraint ? ((ForeignKeyConstraint)entry).getTableRef() : null;
			order.add(new OrderByClause(table == null ? null : table.getTable(), entry.getName(), !element.isAsc()));
		}
		Expression limit = plain.getLimit() != null ? plain.getLimit().getRowCount() : plain.getTop() != null ? plain.getTop().getExpression() : null;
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
			Table name = (Table)item;
			table = ColumnRef.of(SettingsUtil.normalizeName(name.getDatabaseName()), SettingsUtil.normalizeName(name.getSchemaName()), SettingsUtil.normalizeName(name.getName())).build();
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

	// A column reference, function call, literal or value list; unqualified columns belong to the first FROM table.
	private static IndexEntry toEntry(Expression expression, String alias, List<ColumnRef> tables, Map<String, ColumnRef> aliases) throws QueryException
	{
		if (expression instanceof Column)
		{
			Column column = (Column)expression;
			ColumnRef table = tables.isEmpty() ? null : tables.get(0);
			if (column.getTable() != null && column.getTable().getName() != null && aliases != null)
			{
				table = aliases.get(SettingsUtil.normalizeName(column.getTable().getName()).toLowerCase());
			}
			return new ForeignKeyConstraint(table, SettingsUtil.normalizeName(column.getColumnName()), alias);
		}
		if (expression instanceof Function)
		{
			Function function = (Function)expression;
			return new FunctionCall(function.getName().toUpperCase(), alias, toEntries(function.getParameters(), tables, aliases));
		}
		if (expression instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>)expression).size() == 1)
		{
			return toEntry(((ParenthesedExpressionList<?>)expression).get(0), alias, tables, aliases);
		}
		if (expression instanceof ExpressionList)
		{
			return new ValueList();
		}
		return new LiteralExpression(toValue(expression));
	}

	// COUNT(*) has no arguments.
	private static List<IndexEntry> toEntries(List<?> expressions, List<ColumnRef> tables, Map<String, ColumnRef> aliases) throws QueryException
	{
		List<IndexEntry> entries = new ArrayList<>();
		for (int i = 0; expressions != null && i < expressions.size(); i++)
		{
			if (!(expressions.get(i) instanceof AllColumns))
			{
				entries.add(toEntry((Expression)expressions.get(i), null, tables, aliases));
			}
		}
		return entries;
	}

	private static Object toValue(Expression expression)
	{
		if (expression instanceof StringValue)
		{
			return ((StringValue)expression).getValue().replace("''", "'");
		}
		if (expression instanceof LongValue)
		{
			long value = ((LongValue)expression).getValue();
			return value == (int)value ? (Object)Integer.valueOf((int)value) : Long.valueOf(value);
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

	private static FilterNode toFilter(Expression expression, List<ColumnRef> tables, Map<String, ColumnRef> aliases) throws QueryException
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
		if (expression instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>)expression).size() == 1)
		{
			return toFilter(((ParenthesedExpressionList<?>)expression).get(0), tables, aliases);
		}
		if (expression instanceof ExistsExpression)
		{
			return new SubqueryFilter();
		}
		FilterNode filter;
		if (expression instanceof InExpression)
		{
			InExpression in = (InExpression)expression;
			filter = in.getRightExpression() instanceof Select ? new SubqueryFilter()
				: new ComparisonFilter(toEntry(in.getLeftExpression(), null, tables, aliases), FilterOperator.IN, new ValueList());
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
			return new SubqueryFilter();
		}
		filter = new ComparisonFilter(toEntry(binary.getLeftExpression(), null, tables, aliases), operator, toEntry(binary.getRightExpression(), null, tables, aliases));
		return expression instanceof LikeExpression && ((LikeExpression)expression).isNot() ? new NotFilter(filter) : filter;
	}
}
