/*
 * Sends JSON web-service queries: it sets error paths, API headers and connection settings, builds
 * the HTTP request and JSON body, and finds a company file id when none is given. processRequest
 * runs the base handling first, then applyHeaders, configureSelect and, for an entity outside
 * active paging, applyConnectionSettings. applyConnectionSettings may call resolveCompanyFileId,
 * which stores the id it finds in the session so later calls reuse it. The request body comes
 * either as a flat object or as a node tree; temp-table values become JSON arrays in both.
 */
package DravoNex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MyobQueryRequest extends ServiceRequest
{
	/**
	 * Error message locations, from the first error's Message and AdditionalDetails up to the
	 * whole Errors node; processRequest assigns them before the base handling runs.
	 */
	public static final String[] messagePaths = new String[]
	{
		"/json/Errors/[1]/Message", 
		"/json/Errors/[1]/AdditionalDetails",
		"/json/Errors"
	};
	public static final String[] errorCodePaths = new String[]
	{
		"/json/Errors/[1]/ErrorCode",
		"/json/Errors" 
	};
	/**
	 * Xpaths and headers are set before and after super.processRequest respectively, so the base
	 * handling sees the error paths and the headers see its results.
	 */
	@Override
	public void processRequest(ExecContext objExeCtx) throws QueryException
	{
		this.messageXpaths = messagePaths;
		this.errorXpaths = errorCodePaths;
		super.processRequest(objExeCtx);
		applyHeaders(this.results);
		this.configureSelect();
		
		if(!SettingsUtil.isNullOrEmpty(this.entityName))
		{
			// Connection settings are reloaded only outside an active paging sequence, keeping the
			// settings already set for later pages.
			if(this.paging==null || !this.paging.isActive() )
			{
				this.requestSettings.addSettings( ConfigParser.loadTableInfo(this.execution, this.entityName, true) );
				applyConnectionSettings(this.execution, this.results, this.requestSettings, false);
			}
		}
	}
	/**
	 * The company file id is taken from the first non-empty source: the id already on
	 * requestSettings, then the companyfileid result value, then a lookup through
	 * resolveCompanyFileId.
	 */
	public static void applyConnectionSettings(ExecContext execution,ResultContext results,ServiceRequest requestSettings,boolean allowEmpty) throws QueryException
    {
    	requestSettings.setUrl(results.getValue("base_url"));
    	requestSettings.setResourcePath(results.getValue("resourcepath"));
    	requestSettings.setValueColumn(results.getValue("extraPathColumn"));
    	requestSettings.setValueOptions(results.getValue("extraPathValues"));
    	requestSettings.setAllowEmpty(allowEmpty);
    	
    	String strCompanyFileId = requestSettings.getCompanyFileId();
    	
    	if(SettingsUtil.isNullOrEmpty(strCompanyFileId))
    	{
    		strCompanyFileId = results.getValue("companyfileid");
    	}
    	if(SettingsUtil.isNullOrEmpty(strCompanyFileId))
    	{
    		strCompanyFileId = resolveCompanyFileId(execution,results, requestSettings.getCompanyFilesUrl());
        }
    	requestSettings.setCompanyFileId(strCompanyFileId);
    }
	/**
	 * Replaces each collaborator with a new instance; configureSelect only registers its mapper
	 * when fetcher is not null.
	 */
	@Override
	public void initServices()  throws QueryException
	{
		this.sessionService = new SessionService();
		this.requestSettings = new ServiceRequest();
		this.fetcher = new ResultFetcher();
		this.request = new WebRequest();
	}
	@Override
	protected void configureSelect()
	{
		if(this.fetcher!=null)
		{
			this.fetcher.registerMapper(SlashColumnMapper.class, StatementType.SELECT);	
		}
	}

	/**
	 * Writes header name and value entries in name-then-value order: always a version header, a
	 * key header holding client_id (or OAuthClientId when client_id is empty) only for base URLs
	 * starting with the fixed API prefix, and a cftoken header unless IncludeCFToken is false.
	 */
	public static void applyHeaders(ResultContext results) throws QueryException {
		boolean blnIncludeCfToken = SettingsUtil.toBoolean(results.getValue("IncludeCFToken"),true);
		results.setValue("header:name#", "x-myobapi-version");
		results.setValue("header:value#", "v2");
		if(SettingsUtil.startsWith(results.getValue("base_url"), "https://api.myob.com/accountright",true))
		{
			results.setValue("header:name#","x-myobapi-key");
			String strClientId = results.getValue("client_id");
			if(SettingsUtil.isNullOrEmpty(strClientId))
			{
				strClientId = results.getValue("OAuthClientId");
			}
			results.setValue("header:value#",strClientId );
		}
		
		if(blnIncludeCfToken)
		{
			results.setValue("header:name#","x-myobapi-cftoken");
			results.setValue("header:value#", SettingsUtil.toText( results.getValue("companyFileCredentials")) );
		}
		results.setValue("version", "2.0");
	}
	/**
	 * The HTTP method follows the concrete subclass; only a select appends the xpath result value
	 * to the /json root path, so writes keep the plain root.
	 */
	protected void buildRequest() throws QueryException
	{
		String rootPath = "/json";
		if(this instanceof MyobUpdateRequest )
		{
			this.request.setMethod("PUT");
		}
		else if(this instanceof MyobInsertRequest)
		{
			this.request.setMethod("POST");
		}
		else if(this instanceof MyobDeleteRequest)
		{
			this.request.setMethod("DELETE");
		}
		else if(this instanceof MyobSelectRequest)
		{
			this.request.setMethod("GET");
			
			rootPath += this.results.getValue("xpath");
		}
		this.request.setFormat(ContentFormat.JSON);
		this.request.setResourceUri(this.requestSettings.buildUrl());
		
		this.request.setRootPath(rootPath);
		// elementname and elementpath are read as parallel lists, so the name at index i is paired
		// with the path at the same index.
		int elementNamesCount = this.results.count("elementname");
		for(int i = 0; i < elementNamesCount; i++)
		{
			this.request.addElement(this.results.getAt("elementname" , i) , this.results.getAt("elementpath" , i));
		}
	}
	protected String getRequestBody()  throws QueryException 
	{
		return buildRequestBody(null);
	}
	/**
	 * A null entityTypeName gives the flat body from buildJsonBody; otherwise the node-tree body
	 * from buildJsonFromColumns is used.
	 */
	protected String buildRequestBody(String entityTypeName) throws QueryException

	{
		Hashtable columnValues =  this.requestSettings.getColumnValues();
		
		String strExtraPathColumn = this.results.getValue("extraPathColumn");
		// The extra path column is removed by its lower-case key so that column is not written
		// into the body.
		if(!SettingsUtil.isNullOrEmpty(strExtraPathColumn))
		{
			columnValues.remove(strExtraPathColumn.toLowerCase());
		}
		
		if(entityTypeName!=null)
		{
			return buildJsonFromColumns(columnValues, entityTypeName);
		}
		
		return buildJsonBody(columnValues);
	}
	/**
	 * Each column goes into the aggregates tree at /json/ plus its internal column name, as a
	 * nested aggregate for collection columns or as a typed node otherwise; the tree is then
	 * merged into the entity root, pruned and retyped.
	 */
	private String buildJsonFromColumns(Hashtable<String, ColumnValue> columnValues, String entityTypeName) throws QueryException
	{
		JsonBuilder objJson = new JsonBuilder();
		
		JsonTreeBuilder nodeAppender = new JsonTreeBuilder();
		Vector aggregates = new Vector();

		Vector nodes =nodeAppender.createRoot("/json","json",entityTypeName, false);
		

		
		String strColumn=null,strColumnValue="";
		ColumnValue objColumnValue=null;
		for(Enumeration e=columnValues.keys();e.hasMoreElements();)
		{
			strColumn = (String)e.nextElement();
			objColumnValue = columnValues.get(strColumn);
			strColumn =  objColumnValue.getColumn().getProperty("other:internalcolumnname");
			strColumnValue = objColumnValue.getValue();
			// An empty or null value becomes "" so the #TEMP suffix test cannot fail on null.
			if(SettingsUtil.isNullOrEmpty(strColumnValue)) {strColumnValue="";}
			
			if(strColumnValue.toUpperCase().endsWith("#TEMP"))
			{
				boolean blnRowsExists = appendTempColumnValues(strColumnValue, objColumnValue.getArguments(), objJson);
				
				if(blnRowsExists)
				{
					strColumnValue = objJson.toString();
				}
				// The shared builder is reset after each temp column so rows from one column do
				// not reach the next.
				objJson.reset();
			}
			String[] arrPath = SettingsUtil.split("/json/" + strColumn,true,"/");
			if(SettingsUtil.toBoolean(objColumnValue.getColumn().getProperty("other:iscollection"),false) )
			{
				JsonTreeUtil.addNestedNode(aggregates, arrPath, "aggregate", strColumnValue, 1, false, false, false);
			}
			else
			{
				JsonTreeUtil.addNode(aggregates, arrPath,ConfigParser.toValueType(objColumnValue.getColumn().getDataType(), JsonValueType.DEFAULT), strColumnValue, false, false, false);
			}
			
			
		}
		JsonTreeUtil.mergeNodes(nodes,aggregates,1);
		
		mergeAggregates(nodes, aggregates);
		
		normalizeValueTypes(nodes);
		return JsonTreeUtil.toJson(nodes,false);
		
	}
	/**
	 * Each column is written to /json/ plus its internal column name; collection columns use the
	 * COLLECTION type, and a temp column holding rows is replaced by the JSON of those rows.
	 */
	private String buildJsonBody(Hashtable<String, ColumnValue> columnValues) throws QueryException
	{
		JsonBuilder objJson = new JsonBuilder();
		
		JsonBuilder objJsonForTempColumns = new JsonBuilder();		
		
		ColumnValue objColumnValue;
		String strColumn,strColumnValue;
		int intColumnValueType;
		
		for(Enumeration e=columnValues.keys();e.hasMoreElements();)
		{
			objColumnValue = columnValues.get(e.nextElement());
			strColumnValue = objColumnValue.getValue();
			intColumnValueType = ConfigParser.toValueType(objColumnValue.getColumn().getDataType(), JsonValueType.DEFAULT);
			if(SettingsUtil.toBoolean(objColumnValue.getColumn().getProperty("other:iscollection"),false) )
			{
				intColumnValueType = JsonValueType.COLLECTION;
			}
			strColumn =objColumnValue.getColumn().getProperty("other:internalcolumnname");
			if(strColumnValue != null && strColumnValue.toUpperCase().endsWith("#TEMP"))
			{
				boolean blnRowsExists = appendTempColumnValues(strColumnValue, objColumnValue.getArguments(), objJsonForTempColumns);
				
				if(blnRowsExists)
				{
					strColumnValue = objJsonForTempColumns.toString();					
					
				}
				objJsonForTempColumns.reset();
			}
			objJson.put("/json/" + strColumn, strColumnValue, intColumnValueType);
		}
		return objJson.toString();
	}
	/**
	 * Reads the named temp table, drops it, and writes one JSON entry per row and column with a
	 * value. With internal name Lines/Description, row 0 goes to /json[0]/Description, since only
	 * the text after the first slash is kept. Returns true only when the table had rows.
	 */
	private boolean appendTempColumnValues(String tempTable, String args, JsonBuilder json) throws QueryException
	{
		boolean blnRowsExists = false;
		
		try
		{
			RowReader rs = TempTableUtil.readTable(this.dbContext.getBulkRowsManager(), tempTable, args, "",false,true);
			TempTableUtil.dropTable(this.dbContext.getBulkRowsManager(), tempTable);
			
			if(rs.getRowCount()>0)
			{
				blnRowsExists = true;
				// Column metadata is loaded for the table name without the #TEMP suffix.
				String strActualTableName = tempTable.replace("#TEMP", "");
				TableInfo colTemp = ConfigParser.loadTableInfo(this.execution, strActualTableName, true);
				
				int iRow = 0;		
				
				
				while(rs.next())
				{
					for(ColumnMeta col : colTemp.getColumns())
					{
						if(rs.hasValue(rs.findColumn(col.getName().toLowerCase())))
						{
							
							String strColPath = col.getProperty("other:internalcolumnname");
							strColPath = strColPath.substring(strColPath.indexOf('/')+1);
								
							json.put("/json["+iRow+"]/"+strColPath, rs.getString(rs.findColumn(col.getName().toLowerCase())), ConfigParser.toValueType(col.getDataType(), JsonValueType.DEFAULT));
						}
					}
					iRow++;
				}
				
			}
		}
		catch(Exception e)
		{
			throw ErrorUtil.wrap(e);
		}
		return blnRowsExists;
	
	}
	/**
	 * Each aggregate is matched only against the first node with the same name. An aggregate
	 * without children clears that node's children; otherwise the merge goes down one level into
	 * both child lists.
	 */
	private void mergeAggregates(Vector<JsonNodeInfo> nodes, Vector<JsonNodeInfo> aggregates)
	{
		for(Enumeration aggregateElements = aggregates.elements(); aggregateElements.hasMoreElements();)
		{
			JsonNodeInfo aggregate = (JsonNodeInfo)aggregateElements.nextElement();
			for(Enumeration nodeElements = nodes.elements(); nodeElements.hasMoreElements();)
			{
				JsonNodeInfo node = (JsonNodeInfo)nodeElements.nextElement();
				if(aggregate.name.equals(node.name))
				{
					
					if(aggregate.children.size()==0 && node.children.size()>0)
					{
						node.children.clear();
					}
					else
					{
						mergeAggregates(node.children, aggregate.children);
					}
					break;
				}
			}
		}
	}
	/**
	 * Throws for the first column marked required whose lower-case name has no entry in the column
	 * values.
	 */
	protected void validateRequiredColumns() throws QueryException
	{
		Hashtable columnValues = this.requestSettings.getColumnValues();
		for(ColumnMeta objCol : entityTableInfo.getColumns())
		{
			if(SettingsUtil.toBoolean(objCol.getProperty("required"), false) && columnValues.get(objCol.getName().toLowerCase())==null)
			{
				throw ErrorFactory.create(ErrorCategory.SQL,393218,"Column '{0}' is required",objCol.getName());
			}
		}
	}
	/**
	 * Only leaf nodes of type NULL or DEFAULT are retyped: "42" becomes NUMBER and "TRUE" becomes
	 * BOOLEAN. "null" stays NULL only if it was already NULL, otherwise it becomes STRING. An
	 * empty value becomes NULL.
	 */
	private void normalizeValueTypes(Vector nodes)
	{
		JsonNodeInfo nodeInfo;
		for(Enumeration en = nodes.elements(); en.hasMoreElements();)
		{
			nodeInfo = (JsonNodeInfo)en.nextElement();
			
			if(nodeInfo.children.size()>0)
			{
				normalizeValueTypes(nodeInfo.children);
			}
			else if(nodeInfo.type == JsonValueType.NULL || nodeInfo.type == JsonValueType.DEFAULT)
			{
				if(SettingsUtil.isNumeric(nodeInfo.value))
				{
					nodeInfo.type = JsonValueType.NUMBER;
				}
				else if(SettingsUtil.equalsIgnoreCase(nodeInfo.value, "true") || SettingsUtil.equalsIgnoreCase(nodeInfo.value, "false"))
				{
					nodeInfo.type = JsonValueType.BOOLEAN;
				}
				else if(!SettingsUtil.isNullOrEmpty(nodeInfo.value) && (nodeInfo.type != JsonValueType.NULL || !SettingsUtil.equalsIgnoreCase(nodeInfo.value, "null")))
				{
					nodeInfo.type = JsonValueType.STRING;
				}else {
				nodeInfo.type=JsonValueType.NULL;
			}
			}
		}
	}
	
	/**
	 * The session attribute acts as a cache; without it, the company files URL is fetched and the
	 * first distinct id is saved in both the results and the session.
	 */
	private static String resolveCompanyFileId(ExecContext execution, ResultContext results, String baseUrl) throws QueryException
	{
		Object oCompanyfileId = ConfigParser.getAttribute(ConfigParser.getSession(execution),"companyfileid");
		if(oCompanyfileId==null)
		{
			// Swap in a plain GET request to list the company files, then restore the original settings
			Object oClientConfig = execution.getAttribute("OpSettings");
			WebRequest request = new WebRequest();
			request.setResourceUri(baseUrl);
			request.setMethod("GET");
			request.setFormat(ContentFormat.JSON);
			ResultContext companyFilesParams = execution.createParameters();
			SettingsUtil.copyParameters(results, companyFilesParams, false);
			// The finally block puts the earlier OpSettings back even when the fetch fails, so the
			// caller's request settings survive the lookup.
			execution.setAttribute("OpSettings",request);
			
			ResultContext[] companyfiles;
			try
			{
				companyfiles = execution.fetch(new ResultFetcher(),companyFilesParams);
			}
			finally
			{
				execution.setAttribute("OpSettings", oClientConfig);
			}
			// The lookup fails when no company files are returned or when the chosen id is empty.
			if(companyfiles.length == 0){throw ErrorFactory.create("CompanyFileId cannot be empty");}
			String[] companyfileids = new String[companyfiles.length];
			for(int i=0;i<companyfiles.length;i++)
			{
				companyfileids[i] = companyfiles[i].getValue("id");
			}
			String companyfileId = SettingsUtil.distinct(companyfileids)[0];
			if(SettingsUtil.isNullOrEmpty(companyfileId)){throw ErrorFactory.create("CompanyFileId cannot be empty");}
			
			results.setValue("companyfileid", companyfileId);
			ConfigParser.setAttribute(ConfigParser.getSession(execution),"companyfileid", companyfileId);
			return companyfileId;
		}
		else
		{
			return (String)oCompanyfileId;
		}
	}
	
	/**
	 * True when the entity name matches one of the three timesheet names, ignoring case.
	 */
	public static boolean isTimeSheetEntity(String strEntity)
	{
		return SettingsUtil.equalsIgnoreCase(strEntity, "TimeSheets") ||
		SettingsUtil.equalsIgnoreCase(strEntity, "TimeSheetLineEntries") 
		|| SettingsUtil.equalsIgnoreCase(strEntity, "TimeSheetLineItems");
	}
}
