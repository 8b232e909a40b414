package DravoNex;

import java.util.ArrayList;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;

// Table metadata and WHERE values for the service requests, and the connection's session cache.
public class ConfigParser
{
	// The table's properties and columns (the connection's own tables first); an unknown table is empty unless it must exist.
	public static TableInfo loadTableInfo(ExecContext context, String table, boolean mustExist) throws QueryException
	{
		try
		{
			return context != null ? context.getDataSource().getTableInfo(table) : TableDefinitions.getTableInfo(table);
		}
		catch (QueryException e)
		{
			if (mustExist)
			{
				throw e;
			}
			return new TableInfo(table, new Hashtable<String, String>(), new ArrayList<ColumnMeta>());
		}
	}

	// The literal of an AND-ed `column = literal` in the WHERE clause, or null.
	public static String findValue(Criteria criteria, String column)
	{
		return criteria == null ? null : findValue(criteria.getFilter(), column);
	}

	private static String findValue(FilterNode filter, String column)
	{
		if (filter instanceof LogicalFilter && ((LogicalFilter)filter).getOperator() == LogicalOperator.And)
		{
			String value = findValue(((LogicalFilter)filter).getLeft(), column);
			return value != null ? value : findValue(((LogicalFilter)filter).getRight(), column);
		}
		if (filter instanceof ComparisonFilter)
		{
			ComparisonFilter comparison = (ComparisonFilter)filter;
			if (comparison.getOperator() == FilterOperator.EQUAL && comparison.getRight() instanceof LiteralExpression
				&& SettingsUtil.equalsIgnoreCase(SettingsUtil.normalizeName(comparison.getColumnName()), column))
			{
				return ((LiteralExpression)comparison.getRight()).asString(null);
			}
		}
		return null;
	}

	// Makes the column's name find the value stored under its internal path ('/' read as '_').
	public static void applyMeta(HashMap indexMap, ColumnMeta column, String property)
	{
		if (column == null)
		{
			return;
		}
		String path = column.getProperty(property);
		Object index = indexMap.get((SettingsUtil.isNullOrEmpty(path) ? column.getName() : path).replace('/', '_').toLowerCase());
		if (index != null)
		{
			indexMap.put(column.getName(), index);
		}
	}

	// The JSON value type of a java.sql.Types code.
	public static int toValueType(int sqlType, int defaultType)
	{
		switch (sqlType)
		{
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.FLOAT: case Types.REAL:
			case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
				return JsonValueType.NUMBER;
			case Types.BOOLEAN: case Types.BIT:
				return JsonValueType.BOOLEAN;
			case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.DATE:
			case Types.TIME: case Types.TIMESTAMP:
				return JsonValueType.STRING;
			default:
				return defaultType;
		}
	}

	public static SessionService getSession(ExecContext context)
	{
		return context.getDataSource().getSession();
	}

	public static Object getAttribute(SessionService session, String name)
	{
		return session.get(name);
	}

	public static void setAttribute(SessionService session, String name, Object value)
	{
		session.put(name, value);
	}

	public static void bindParameters(QueryContext query, PreparedData parameters, DataSource settings)
	{
		query.setParameters(parameters);
	}

	// True when the comma-separated list names the operator's SQL symbol.
	public static boolean containsOperator(String operators, FilterOperator operator)
	{
		return operators != null && SettingsUtil.containsValue(SettingsUtil.split(operators, true, ","), operator.getSymbol(), true);
	}
}
