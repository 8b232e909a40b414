/*
 * Runs a table query against a JSON web service and turns each returned record into a row.
 * runQuery builds the request, then calls configureRequest, which fills the URL, company
 * identifiers and parent key name that later steps read. It then sets paging, XPath and
 * extra-column settings and executes the request. Results come back through processRecord, which
 * stores a count or a per-parent row number before passing each record on.
 */
package DravoNex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class XmlQueryExecutor extends AbstractQueryExecutor implements RecordListener
{
    /**
     * Column whose value groups child rows; when set, each record gets a running number in the id
     * value that restarts at 1 for each new key.
     */
    private String parentKeyName = null;
    private int idCounter = 0;
    private String lastKeyValue = null;
    /**
     * Index map of the first record, with the id column's metadata applied; later records reuse
     * it.
     */
    protected HashMap columnMap = null;
    private RequestBuilder requestBuilder = new RequestBuilder();
    private SlashColumnMapper customPaths = new SlashColumnMapper();
    private String companyFileId;
    private String companyFileRef;
    private ArrayList<String> extraPathColumns = new ArrayList<String>();
    private int pageSize;
    /**
     * True when a sub-repeat element is configured; it makes shouldContinue return true and turns
     * off push support.
     */
    private boolean subRepeat;

    @Override
    public void runQuery(ExecContext ctx) throws QueryException
    {
        tableMeta = new TableConfig();
        this.initRequest(ctx);

        requestBuilder.init(ctx, settings, resultContext);
        requestBuilder.bind(settings, resultContext);
        requestBuilder.build();

        MyobQueryRequest.applyHeaders(resultContext);
        applyDefaultSettings();
        setDateFormat("yyyy-MM-dd'T'HH:mm:ss.fff");
        setDateTimeFormat("yyyy-MM-dd'T'HH:mm:ss.fff");
        // Must run before the company values go into extraColumns below and before records arrive,
        // since it sets companyFileId, companyFileRef and parentKeyName.
        this.configureRequest(ctx);

        String xpath = resultContext.getValue("xpath");
        String subRepeatElement = resultContext.getValue("subRepeatElement");
        String extraPathColumn = resultContext.getValue("extraPathColumn");
        hrefField = "entityhref";
        apiVersion = "2.0";
        boolean isXpathEmpty = SettingsUtil.isNullOrEmpty(xpath);
        subRepeat = !SettingsUtil.isNullOrEmpty(subRepeatElement);
        QueryContext query = (QueryContext)ctx.getAttribute("query");
        pageSize = settings.getInt("PageSize", 1000);
        String id = null;

        if (query.getFilter().getExpression() != null)
            id = ConfigParser.findValue(query.getFilter(), "id");

        // Paging goes off for tables that do not support it and on when no id is filtered on; with
        // an id filter on a pageable table, pagingEnabled keeps its earlier value.
        if (!tableMeta.supportsPaging(query.getTable()))
            pagingEnabled = false;
        else if (SettingsUtil.isNullOrEmpty(id))
            pagingEnabled = true;

        RowSource pageProvider = (RowSource)execContext.getAttribute("pageprovider");

        // With paging off, a CachedPageProvider still marks the source as paged.
        if (!pagingEnabled && pageProvider instanceof CachedPageProvider)
            pagedSource = true;

        if (!SettingsUtil.isNullOrEmpty(extraPathColumn))
            extraPathColumns.add(extraPathColumn);

        if (extraPathColumns.size() > 0)
            tableMeta.addColumns(SettingsUtil.join(extraPathColumns));

        countEnabled = false;
        fetchAll = false;

        // subRepeatElement needs an xpath, also because pushOnNavigation below drops its first
        // character, so /Items becomes Items.
        if (isXpathEmpty && subRepeat) // can't run subrepeat against whole table
            throw ErrorFactory.create("Invalid table configuration");
        if (!isXpathEmpty)
            resultContext.setValue("xpathentityname", xpath);
        if (subRepeat)
        {
            resultContext.setValue("subrepeatXPaths", subRepeatElement);
            resultContext.setValue("pushOnNavigation", xpath.substring(1));
            supportsPush = false;
        }

        resultContext.setValue("format", "json");
        // Custom paths are rooted under /json, so xpath /Items gives /json/Items.
        resultContext.setValue("setcustompaths", "/json" + xpath);

        // The extra path column gets the resolved company value only when both are present;
        // CompanyFileId is added without that check.
        if (!SettingsUtil.isNullOrEmpty(companyFileRef) && !SettingsUtil.isNullOrEmpty(extraPathColumn))
            extraColumns.put(extraPathColumn, companyFileRef);

        extraColumns.put("CompanyFileId", companyFileId);

        this.configureCompany(ctx);

        try
        {
            this.executeRequest(ctx);
        }
        catch (QueryException ex)
        {
            String message = SettingsUtil.messageOf(ex);
            // Messages are matched case-insensitively. Rate-limit and internal server errors are
            // rethrown as retryable with a retry delay of 1000. An invalid company file identifier
            // ends runQuery without an error, and anything else is wrapped and rethrown.
            if (SettingsUtil.contains(message, "RateLimitError", true) || SettingsUtil.contains(message, "Internal Server Error", true))
            {
                RetryableException re = ErrorUtil.wrapRetryable(new RateLimitException(message), ex);
                ErrorUtil.setRetryDelay(re, 1000);
                throw re;
            }
            else if (SettingsUtil.contains(message, "Invalid identifier for a company file", true))
            {
                // request failed - don't propagate this error to the user, just don't fail the query
            }
            else
                throw ErrorUtil.wrap(ex);
        }
    }

    @Override
    public boolean shouldContinue(int returnedRows)
    {
        // With subRepeat set, the method returns true whatever the base class decides.
        boolean result = super.shouldContinue(returnedRows);

        if (subRepeat && !result)
            result = true;

        return result;
    }

    @Override
    public void applyCountMode() throws QueryException
    {
        // Asks for a single record and maps its Count element to count, which processRecord stores
        // under the count alias.
        if (tableMeta.isCountMode())
        {
            resultContext.setValue("top", "1");
            resultContext.addParam("elementmap:path", "Count");
            resultContext.addParam("elementmap:name", "count");
        }
    }

    @Override
    public void processRecord(ResultContext record) throws QueryException
    {
        if (tableMeta.isCountMode())
        {
            // Paging is switched off once the count record is seen.
            pagingEnabled = false;
            execContext.setValue(tableMeta.getCountAlias(), record.getValue("count"));
        }

        // Built from the first record only; the id column's internal-name metadata is applied to
        // its index map first.
        if (columnMap == null)
        {
            ColumnMeta idColumn = tableMeta.getIdColumn();
            ConfigParser.applyMeta(record.getIndexMap(), idColumn, "other:internalcolumnname");
            columnMap = record.getIndexMap();
        }

        // Keys A, A, B give ids 1, 2, 1. The first record seeds lastKeyValue, so its own match
        // lifts the counter from 0 to 1, and a different key resets it to 1. A record with an
        // empty key leaves the id value unchanged.
        if (!SettingsUtil.isNullOrEmpty(parentKeyName))
        {
            if (SettingsUtil.isNullOrEmpty(lastKeyValue))
                lastKeyValue = record.getValue(parentKeyName);

            String keyValue = record.getValue(parentKeyName);

            if (!SettingsUtil.isNullOrEmpty(keyValue))
            {
                if (SettingsUtil.equals(keyValue, lastKeyValue))
                    idCounter++;
                else
                {
                    idCounter = 1;
                    lastKeyValue = keyValue;
                }

                execContext.setValue("id", SettingsUtil.toText(idCounter));
            }
        }

        super.processRecord(record);
    }

    @Override
    protected void processElement(ResultContext record, boolean forceParse, Hashtable<String, String> values, String parentKey, int length, boolean isRootElement, Hashtable<String, String> keyColumns, List<String> parentValues) throws QueryException
    {
        super.processElement(record, forceParse, values, parentKey, length, isRootElement, keyColumns, parentValues);
    }

    private void configureRequest(ExecContext ctx) throws QueryException
    {
        // The OAuth access token is copied to the token setting used by the request.
        resultContext.setValue("token", resultContext.getValue("oauthaccesstoken"));
        QueryContext queryContext = (QueryContext) ctx.getAttribute("query");
        ServiceRequest consettings = new ServiceRequest();
        TableInfo table = ConfigParser.loadTableInfo(ctx, queryContext.getTable().getEntityName(), true);
        // Case-insensitive match of the table's TableKind property against entityset, passed on to
        // the connection settings.
        boolean isEntitySet = SettingsUtil.equalsIgnoreCase(table.getProperty("other:TableKind"), "entityset");
        parentKeyName = table.getProperty("other:parentKeyName");
        consettings.setQuery(queryContext);
        MyobQueryRequest.applyConnectionSettings(ctx, resultContext, consettings, isEntitySet);
        String path = consettings.buildUrl();
        this.resourcePath = path;
        this.basePath = path;
        this.resourceUrl = path;
        this.companyFileId = consettings.getCompanyFileId();
        this.companyFileRef = consettings.getResolvedValue();
    }

    private void applyDefaultSettings() throws QueryException
    {
        // Error Codes
        SettingsUtil.applyDefaults(this.resultContext, MyobQueryRequest.messagePaths, MyobQueryRequest.errorCodePaths, null, null, null, null, null, null);
    }

    private void configureCompany(ExecContext ctx) throws QueryException
    {
        customPaths.map(ctx);
    }
}
