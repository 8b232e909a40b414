package DravoNex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

// Builds the URL of one page of a table's resource: paging, parameters and the AND-ed WHERE comparisons as $filter.
public abstract class QueryBuilder
{
	protected LinkedHashMap<String, QueryParameter> params = new LinkedHashMap<String, QueryParameter>();
	protected String entity;
	protected String resourcePath;
	protected int top;
	protected String skip;

	public QueryBuilder init(String entity, String resourcePath, int top, String skip)
	{
		this.entity = entity;
		this.resourcePath = resourcePath;
		this.top = top;
		this.skip = skip;
		params.clear();
		return this;
	}

	public void populateParams(QueryContext query) throws QueryException
	{
		populateParams(query, query.getFilter().getFilter());
	}

	private void populateParams(QueryContext query, FilterNode filter) throws QueryException
	{
		if (filter instanceof LogicalFilter && ((LogicalFilter)filter).getOperator() == LogicalOperator.And)
		{
			populateParams(query, ((LogicalFilter)filter).getLeft());
			populateParams(query, ((LogicalFilter)filter).getRight());
		}
		else if (filter instanceof ComparisonFilter && ((ComparisonFilter)filter).getColumnName() != null
			&& ((ComparisonFilter)filter).getRight() instanceof LiteralExpression && ((ComparisonFilter)filter).getOperator().getODataName() != null)
		{
			ComparisonFilter comparison = (ComparisonFilter)filter;
			TableInfo table = query.getTable().getMetadata();
			ColumnMeta column = table.getColumn(SettingsUtil.normalizeName(comparison.getColumnName()));
			// The extra path column's value is in the resource path already.
			if (comparison.getOperator() != FilterOperator.EQUAL || !SettingsUtil.equalsIgnoreCase(column.getName(), table.getProperty("extraPathColumn")))
			{
				visitFilter(comparison.getOperator(), new FilterExpression(column, null),
					new FilterExpression(null, ((LiteralExpression)comparison.getRight()).asString(null)), false);
			}
		}
	}

	public boolean visitFilter(FilterOperator operator, FilterExpression leftExp, FilterExpression rightExp, boolean invert) throws QueryException
	{
		String key = leftExp.column.getName().toLowerCase();
		// A second comparison on a $filter column (a range) is kept beside the first; a URL parameter takes the last.
		if (params.containsKey(key) && !SettingsUtil.toBoolean(leftExp.column.getProperty("other:supportsfilter"), false))
		{
			key += "#" + params.size();
		}
		params.put(key, new QueryParameter(leftExp.column.getName(), rightExp.value, operator, leftExp.column));
		return true;
	}

	// Plain parameters as name=value; comparisons on columns that can not be URL parameters as one $filter.
	public String toQueryString() throws QueryException
	{
		List<String> parts = new ArrayList<String>();
		List<String> filters = new ArrayList<String>();
		for (QueryParameter param : params.values())
		{
			ColumnMeta column = param.getColumn();
			String name = column == null ? param.getName() : internalName(column);
			if (column == null || param.getName().startsWith("$") || SettingsUtil.toBoolean(column.getProperty("other:supportsfilter"), false))
			{
				parts.add(name + "=" + URLEncoder.encode(SettingsUtil.toText(param.getValue()), StandardCharsets.UTF_8));
			}
			// text, and a value that is no number, true, false or null, goes quoted
			else if (ConfigParser.toValueType(column.getDataType(), JsonValueType.STRING) == JsonValueType.STRING
				|| !SettingsUtil.isNumeric(param.getValue()) && !String.valueOf(param.getValue()).matches("(?i)true|false|null"))
			{
				filters.add(name + " " + param.getOperator().getODataName() + " '" + SettingsUtil.toText(param.getValue()).replace("'", "''") + "'");
			}
			else
			{
				filters.add(name + " " + param.getOperator().getODataName() + " " + param.getValue());
			}
		}
		if (!filters.isEmpty())
		{
			parts.add("$filter=" + URLEncoder.encode(String.join(" and ", filters), StandardCharsets.UTF_8));
		}
		return String.join("&", parts);
	}

	public String getResourcePath()
	{
		return resourcePath;
	}

	// Past the first page.
	public boolean isActive()
	{
		return !"0".equals(skip);
	}

	private static String internalName(ColumnMeta column)
	{
		String path = column.getProperty("other:internalcolumnname");
		return SettingsUtil.isNullOrEmpty(path) ? column.getName() : path;
	}
}
