/*
 * Builds service request URLs from a base URL, a company file id, a resource path and an optional
 * value taken from the query. Table names for collections get bracketed, and the values of
 * filterable columns can be appended as query parameters. `setQuery` must run before `buildUrl` or
 * `resolveValue`, because both read the stored statement and statement type. `loadFilterColumns`
 * fills the list that `getFilterColumnNames` and `appendFilters` then read.
 */
package DravoNex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

public class ServiceRequest extends ServiceRequestBase {
    private String url;
    private String companyFileId;
    private String resourcePath;
    private String resolvedValue;
    private String valueColumn;
    private String valueOptions;
    private boolean allowEmpty;
    private ArrayList<ColumnMeta> filterColumns;

    public ServiceRequest() {
        this.resolvedValue = "";

        this.allowEmpty = false;
        this.filterColumns = new ArrayList();

        setEnabled(true);
    }

    public void setQuery(QueryContext query) throws QueryException {
        // The client-side filter check below reads `this.statement`, which must already be set by
        // this call.
        setStatement(query.getStatement());

        setStatementType(query.getStatement().getType());

        setParameters(query.getParameters());

        if ((this.statement != null) && (this.statement.getClientSideFilters() != null) && (this.statement.getClientSideFilters().size() > 0))
            throw ErrorFactory
                    .create(ErrorCategory.SQL, 393220, "Query specified is not supported server-side. Please set SupportEnhancedSql to true if you want to filter client side.");
    }

    @Override
    public String buildUrl() throws QueryException
    {
        String requestUrl = "";

        if (SettingsUtil.isNullOrEmpty(this.url)) {
            throw ErrorFactory
                    .create("URL connection property cannot be empty if using an ON-PREMISE instance.");
        }

        if (SettingsUtil.isNullOrEmpty(this.resourcePath)) {
            requestUrl = this.url;
        }
        else {
            String path = this.resourcePath;
            if (!SettingsUtil.isNullOrEmpty(this.valueColumn)) {
                // Stored so that `getResolvedValue` reports the value used in the last URL.
                this.resolvedValue = resolveValue(this.valueColumn, this.valueOptions);
                if (!SettingsUtil.isNullOrEmpty(this.resolvedValue)) {
                    path = (path + "/" + this.resolvedValue);
                }
            }

            if (SettingsUtil.isNullOrEmpty(this.companyFileId)) {
                throw ErrorFactory
                        .create("CompanyFileId cannot be empty");
            }
            requestUrl = this.url + "/" + this.companyFileId + "/" + path;
        }

        return requestUrl;
    }

    @Override
    public void applyTable(ColumnRef table) throws QueryException
    {
        super.applyTable(table);

        boolean isCollection = SettingsUtil.toBoolean(
                table.getMetadata().getProperty(
                "other:iscollection"), false);

        if (isCollection) {
            String tableName = SettingsUtil.normalizeName(table.getName());
            if (tableName.toUpperCase().endsWith("#TEMP")) {
                return;
            }

            if (!SettingsUtil.startsWith(tableName, "[", false)) {
                tableName = "[" + tableName;
            }
            if (!SettingsUtil.endsWith(tableName, "]", false)) {
                tableName = tableName + "]";
            }
            table.setName(tableName);
        }
    }

    private String resolveValue(String column, String options) throws QueryException
    {
        String value = "";

        if (this.statementType == StatementType.SELECT) {
            value = ConfigParser.findValue(this.statement.getCriteria(), column);
        } else {
            if (this.statementType == StatementType.INSERT) {
                Iterator<IndexEntry> iterator = this.statement.getColumns().iterator();
                while (iterator.hasNext()) {
                    IndexEntry entry = iterator.next();

                    if (SettingsUtil.equalsIgnoreCase(entry.getName(), column)) {
                        value = entry.getExpression().evaluate()
                                .asString("");
                        break;
                    }
                }
            } else {
                value = ConfigParser.findValue(this.statement.getCriteria(), column);
            }
        }

        if (SettingsUtil.isNullOrEmpty(value)) {
            if (this.allowEmpty) {
                return "";
            }

            return SettingsUtil.split(options, ",")[0];
        }

        String[] allowedValues = options.split(",");
        for (String allowedValue : allowedValues) {
            if (SettingsUtil.equalsIgnoreCase(allowedValue, value)) {
                return allowedValue;
            }

        }

        throw ErrorFactory.create("'{0}' must be one of: {1}",
                column, options);
    }

    public void loadFilterColumns() throws QueryException
    {
        for (ColumnMeta column : this.tableInfo.getColumns()) {
            if (!SettingsUtil.toBoolean(
                    column.getProperty(
                    "other:supportsfilter"),
                    false))
                continue;
            this.filterColumns.add(column);
        }
    }

    public ArrayList<String> getFilterColumnNames() {
        ArrayList names = new ArrayList();
        for (ColumnMeta column : this.filterColumns) {
            names.add(column.getName());
        }
        return names;
    }

    public String appendFilters(String uri, ResultContext row) throws QueryException
    {
        StringBuilder query = new StringBuilder();
        for (ColumnMeta column : this.filterColumns) {
            String value = row.getValue(column
                    .getName());
            if (column.getDataType() == java.sql.Types.DATE) {
                value = DateTimeValue.parse(value).format(
                        "yyyy-MM-dd");

            }

            query.append(
                    column.getProperty(
                    "other:internalcolumnname"))
                    .append("=").append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8)).append("&");
        }

        if (query.length() == 0) {
            return uri;
        }
        // Drops the trailing "&" left by the loop.
        String filterQuery = query.substring(0, query.length() - 1);
        if (!uri.contains("?")) {
            uri = uri + "?";
        }
        if ((uri.endsWith("?")) || (uri.endsWith("&"))) {
            uri = uri + filterQuery;
        } else {
            uri = uri + "&" + filterQuery;
        }
        return uri;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setCompanyFileId(String companyFileId) {
        this.companyFileId = companyFileId;
    }

    public String getCompanyFileId() {
        return this.companyFileId;
    }

    public String getCompanyFileIdFromQuery()
    {
        return ConfigParser.findValue(this.statement
                .getCriteria(), "CompanyFileId");
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setValueColumn(String valueColumn) {
        this.valueColumn = valueColumn;
    }

    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    public void setValueOptions(String valueOptions) {
        this.valueOptions = valueOptions;
    }

    public String getResolvedValue() {
        return this.resolvedValue;
    }

	// The company files are listed at the base URL.
	public String getCompanyFilesUrl() throws QueryException
	{
		if (SettingsUtil.isNullOrEmpty(this.url))
		{
			throw ErrorFactory.create("URL connection property cannot be empty if using an ON-PREMISE instance.");
		}
		return this.url;
	}
}
