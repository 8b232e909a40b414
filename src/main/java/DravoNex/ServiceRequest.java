package DravoNex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

public class ServiceRequest extends ServiceRequestBase {
    private String url;
    private String companyFileId;
    private String fileName;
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

    public void setQuery(QueryContext paramSelectFactory) throws QueryException {
        setStatement(paramSelectFactory.getStatement());

        setStatementType(paramSelectFactory.getStatement().getType());

        setParameters(paramSelectFactory.getParameters());

        if ((this.statement != null) && (((SelectStatement)this.statement).getClientSideFilters() != null) && (((SelectStatement)this.statement).getClientSideFilters().size() > 0))
            throw ErrorFactory
                    .create(ErrorCategory.SQL, 393220, "Query specified is not supported server-side. Please set SupportEnhancedSql to true if you want to filter client side.", new Object[0]);
    }

    @Override
    public String buildUrl() throws QueryException
    {
        String str1 = "";

        if (SettingsUtil.isNullOrEmpty(this.url)) {
            throw ErrorFactory
                    .create("URL connection property cannot be empty if using an ON-PREMISE instance.");
        }

        if (SettingsUtil.isNullOrEmpty(this.fileName)) {
            str1 = this.url;
        }
        else {
            String path = this.fileName;
            if (!SettingsUtil.isNullOrEmpty(this.valueColumn)) {
                this.resolvedValue = resolveValue(this.valueColumn, this.valueOptions);
                if (!SettingsUtil.isNullOrEmpty(this.resolvedValue)) {
                    path = (path + "/" + this.resolvedValue);
                }
            }

            if (SettingsUtil.isNullOrEmpty(this.companyFileId)) {
                throw ErrorFactory
                        .create("CompanyFileId cannot be empty");
            }
            str1 = this.url + "/" + this.companyFileId + "/" + path;
        }

        return str1;
    }

    @Override
    public void applyTable(ColumnRef paramIndexEntry) throws QueryException
    {
        super.applyTable(paramIndexEntry);

        boolean bool = SettingsUtil.toBoolean(
                paramIndexEntry.getMetadata().getProperty(
                "other:iscollection"), false);

        if (bool) {
            String str = SettingsUtil.normalizeName(paramIndexEntry.getName());
            if (str.toUpperCase().endsWith("#TEMP")) {
                return;
            }

            if (!SettingsUtil.startsWith(str, "[", false)) {
                str = "[" + str;
            }
            if (!SettingsUtil.endsWith(str, "]", false)) {
                str = str + "]";
            }
            paramIndexEntry.setName(str);
        }
    }

    private String resolveValue(String paramString1, String paramString2) throws QueryException
    {
        String str1 = "";

        if (this.statementType == StatementType.SELECT) {
            str1 = ConfigParser.findValue((Criteria)this.statement.getCriteria(), paramString1);
        } else {
            if (this.statementType == StatementType.INSERT) {
                Object localObject = this.statement.getColumns().iterator();
                while (((Iterator)localObject).hasNext()) {
                    IndexEntry localIndexEntry = (IndexEntry)((Iterator)localObject).next();

                    if (SettingsUtil.equalsIgnoreCase(localIndexEntry.getName(), paramString1)) {
                        str1 = localIndexEntry.getExpression().evaluate()
                                .asString("");
                        break;
                    }
                }
            } else {
                str1 = ConfigParser.findValue((Criteria)this.statement.getCriteria(), paramString1);
            }
        }

        if (SettingsUtil.isNullOrEmpty(str1)) {
            if (this.allowEmpty) {
                return "";
            }

            String[] arrayOfString = SettingsUtil.split(paramString2, ",");

            return arrayOfString[0];
        }

        String[] arrayOfString = paramString2.split(",");
        for (String str2 : arrayOfString) {
            if (SettingsUtil.equalsIgnoreCase(str2, str1)) {
                return str2;
            }

        }

        throw ErrorFactory.create("'{0}' must be one of: {1}",
                paramString1, paramString2);
    }

    public void loadFilterColumns() throws QueryException
    {
        for (ColumnMeta localIndexEntry : this.tableInfo.getColumns()) {
            if (!SettingsUtil.toBoolean(
                    localIndexEntry.getProperty(
                    "other:supportsfilter"),
                    false))
                continue;
            this.filterColumns.add(localIndexEntry);
        }
    }

    public ArrayList<String> getFilterColumnNames() {
        ArrayList localArrayList = new ArrayList();
        for (ColumnMeta localIndexEntry : this.filterColumns) {
            localArrayList.add(localIndexEntry.getName());
        }
        return localArrayList;
    }

    public String appendFilters(String paramString, ResultContext paramCDataReadRow) throws QueryException
    {
        StringBuilder localStringBuilder = new StringBuilder();
        for (ColumnMeta localIndexEntry : this.filterColumns) {
            String str1 = paramCDataReadRow.getValue(localIndexEntry
                    .getName());
            // Type 91 is DATE.
            if (localIndexEntry.getDataType() == 91) {
                str1 = DateTimeValue.parse(str1).format(
                        "yyyy-MM-dd");

            }

            localStringBuilder.append(
                    localIndexEntry.getProperty(
                    "other:internalcolumnname"))
                    .append("=").append(URLEncoder.encode(String.valueOf(str1), StandardCharsets.UTF_8)).append("&");
        }

        if (localStringBuilder.length() == 0) {
            return paramString;
        }
        String str2 = localStringBuilder.substring(0, localStringBuilder.length() - 1);
        if (!paramString.contains("?")) {
            paramString = paramString + "?";
        }
        if ((paramString.endsWith("?")) || (paramString.endsWith("&"))) {
            paramString = paramString + str2;
        } else {
            paramString = paramString + "&" + str2;
        }
        return paramString;
    }

    public void setUrl(String paramString) {
        this.url = paramString;
    }

    public String getUrl() {
        return this.url;
    }

    public void setCompanyFileId(String paramString) {
        this.companyFileId = paramString;
    }

    public String getCompanyFileId() {
        return this.companyFileId;
    }

    public String getCompanyFileIdFromQuery()
    {
        return ConfigParser.findValue((Criteria)this.statement
                .getCriteria(), "CompanyFileId");
    }

    public void setFileName(String paramString) {
        this.fileName = paramString;
    }

    public void setValueColumn(String paramString) {
        this.valueColumn = paramString;
    }

    public void setAllowEmpty(boolean paramBoolean) {
        this.allowEmpty = paramBoolean;
    }

    public void setValueOptions(String paramString) {
        this.valueOptions = paramString;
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
