package DravoNex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// The parameters of a report: the "{Name}" placeholders of its resource path and the WHERE values given for them.
public class ReportSettings
{
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]+)\\}");
	private final String table;
	private final TableInfo tableInfo;
	private final Criteria where;
	private final String companyFileId;
	private final ArrayList<String> parameterNames = new ArrayList<String>();

	public ReportSettings(String table, TableInfo tableInfo, Criteria where, String companyFileId)
	{
		this.table = table;
		this.tableInfo = tableInfo;
		this.where = where;
		this.companyFileId = companyFileId;
	}

	// The WHERE `column = literal` values by column name, spelt as the loaded parameter of that name.
	public Hashtable<String, QueryParameter> getValues()
	{
		Hashtable<String, QueryParameter> values = new Hashtable<String, QueryParameter>();
		addValues(where == null ? null : where.getFilter(), values);
		return values;
	}

	private void addValues(FilterNode filter, Hashtable<String, QueryParameter> values)
	{
		if (filter instanceof LogicalFilter && ((LogicalFilter)filter).getOperator() == LogicalOperator.And)
		{
			addValues(((LogicalFilter)filter).getLeft(), values);
			addValues(((LogicalFilter)filter).getRight(), values);
		}
		else if (filter instanceof ComparisonFilter && ((ComparisonFilter)filter).getOperator() == FilterOperator.EQUAL
			&& ((ComparisonFilter)filter).getColumnName() != null && ((ComparisonFilter)filter).getRight() instanceof LiteralExpression)
		{
			String name = SettingsUtil.normalizeName(((ComparisonFilter)filter).getColumnName());
			for (String parameter : parameterNames)
			{
				name = SettingsUtil.equalsIgnoreCase(parameter, name) ? parameter : name;
			}
			String value = ((LiteralExpression)((ComparisonFilter)filter).getRight()).asString("");
			values.put(name, new QueryParameter(name, value, FilterOperator.EQUAL, null));
		}
	}

	public void reset()
	{
		parameterNames.clear();
	}

	public void loadParameters() throws QueryException
	{
		Matcher matcher = PLACEHOLDER.matcher(SettingsUtil.toText(tableInfo.getProperty("resourcepath")));
		while (matcher.find())
		{
			parameterNames.add(matcher.group(1));
		}
	}

	public ArrayList<String> getParameterNames()
	{
		return parameterNames;
	}

	public String getReportType()
	{
		return table;
	}

	public String getCompanyFileId()
	{
		return companyFileId;
	}

	// Replaces each "{Name}" with the URL-encoded value, or nothing.
	public String applyParameters(String uri, Map<String, String> values)
	{
		Matcher matcher = PLACEHOLDER.matcher(uri);
		StringBuilder result = new StringBuilder();
		while (matcher.find())
		{
			String value = values.get(matcher.group(1));
			matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20")));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
