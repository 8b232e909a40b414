package DravoNex;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * 
 * The ReportPage class defines business logic for the report pages.
 *
 */
public class ReportPage extends DataPage
{
	private ReportSettings settings;
	private ArrayList<String> columnNames;
	private ArrayList<String> columnValues;
	private static final String[] UNPAGED_REPORTS = { 
		"BalanceSheetSummaryReport", 
		"PayrollCategorySummaryReport",
		"ProfitAndLossSummaryReport", 
		"TaxCodeSummaryReport", 
		"NZGSTReport"};

	private boolean pagingDisabled = false;

	/**
	 * Prepares the resource Uri from the report settings and applies paging
	 * unless the report is one of the summary reports.
	 */
	@Override
	public void beforeFetch() throws QueryException
	{
		settings = pageSettings;
		settings.reset();
		initialize();

		RowSource pageProvider = (RowSource) context.getAttribute("pageprovider");
		if (pageProvider instanceof SwitchablePageProvider)
		{
			SwitchablePageProvider switchableProvider = (SwitchablePageProvider) pageProvider;
			switchableProvider.setEnabled(true);
		}

		resourceUri = operationSettings.getResourceUri();
		operationName = operationSettings.getOperationName();

		// Only the first cache key is used; with an empty list cacheKey keeps its inherited value.
		if (operationSettings.getCacheKeys().size() > 0)
			cacheKey = operationSettings.getCacheKeys().get(0);

		// This must run before applyPaging, because applyParameters rewrites resourceUri and
		// paging appends to the rewritten value.
		prepareParameters();

		// summary reports are not paged
		if (SettingsUtil.containsValue(UNPAGED_REPORTS, settings.getReportType(),
				true)) {
			
			pagingDisabled = true;
		} else {
			applyPaging();
		}
		
		context.setAttribute("OpSettings", operationSettings);
	}

	/**
	 * Always returns false for report pages.
	 */
	@Override
	public boolean hasMorePages() throws QueryException
	{
		return false;
	}

	/**
	 * This method is triggered after the page is fetched.
	 * For the report page, empty placeholder columns are filled with the
	 * parameter values.
	 */
	@Override
	public void afterFetch(ResultContext pageResult) throws QueryException
	{
		// a distribution report has no parameter values
		int columnCount = columnValues.size();
	
		// columnValues stays empty when there are no parameter names or the resource is a
		// distribution report, so nothing is filled in then.
		for (int i = 0; i < columnCount; i++)
		{
			if (SettingsUtil.isNullOrEmpty(pageResult.getValue(columnNames.get(i)))) {
				pageResult.setValue(columnNames.get(i), columnValues.get(i));
			}
		}

		pageResult.setValue("companyfileid", settings.getCompanyFileId());
		super.afterFetch(pageResult);

	}

	/*
	 * Collects the parameter values for the placeholder column names and
	 * applies them to the resource Uri.
	 */
	private void prepareParameters() throws QueryException
	{
		settings.loadParameters();
			
		columnNames = settings.getParameterNames();
		columnValues = new ArrayList<String>();

		// Returning here leaves columnValues empty and resourceUri without parameters applied.
		if (columnNames.size() == 0) {
			return;
		}
		
		// don't do anything to a distribution report
		if (!SettingsUtil.equalsIgnoreCase(resourceName,
				"ProfitLossDistributions")) {

			// build parameters from the user entered settings
			for (Enumeration e = pageSettings.getValues().keys(); e
					.hasMoreElements();) {
				String key = (String) e.nextElement();
				// User-entered settings are copied into parameters, replacing any entry with the
				// same key.
				parameters.put(key, pageSettings.getValues()
						.get(key).getValue());
			}

			// Exactly one value is added per column name, in the same order, so afterFetch can
			// index both lists together; it stays null when no default matches.
			for (String columnName : columnNames) {
				// Get value of corresponding column name in the parameters
				String columnValue = parameters.get(columnName);

				// If the parameter is empty, fill in a default value
				if (SettingsUtil.isNullOrEmpty(columnValue)) {
					// look for specific parameter names to set default values
					if (SettingsUtil
							.equalsIgnoreCase(columnName, "AsOfDate")) {
						columnValue = DateTimeValue.now()
								.format("yyyy-MM-dd HH:mm:ss");
						parameters.put("AsOfDate", columnValue);
					} else if (SettingsUtil.equalsIgnoreCase(
							columnName, "EndDate")) {
						columnValue = DateTimeValue.now()
								.format("yyyy-MM-dd HH:mm:ss");
						parameters.put("EndDate",
								columnValue);
					} else if (SettingsUtil.equalsIgnoreCase(
							columnName, "StartDate")) {

						int currentYear = DateTimeValue
								.now().getYear();
						// StartDate defaults to midnight on the first day of the current year.
						columnValue = currentYear
								+ "-01-01 00:00:00";
						parameters.put("StartDate",
								columnValue);
					}
					else if (SettingsUtil
							.equalsIgnoreCase(columnName,
									"ReportingBasis")) {
						columnValue = "Cash";
						parameters.put(
								"ReportingBasis",
								columnValue);
					}
					else if (SettingsUtil
							.equalsIgnoreCase(columnName,
									"ReportingPeriod")) {
						columnValue = "6m";
						parameters.put(
								"ReportingPeriod",
								columnValue);
					} else if (SettingsUtil
							.equalsIgnoreCase(columnName,
									"YearEndAdjust")) {
						columnValue = "false";
						parameters.put(
								"YearEndAdjust",
								columnValue);
					}					
				}

				// Add corresponding column values to parallel array
				columnValues.add(columnValue);
			}

			resourceUri = settings.applyParameters(
					resourceUri, parameters);
			operationSettings.setResourceUri(resourceUri);
		}
	}
	
	/**
	 * This method applies paging on the resource Uri
	 */
	private void applyPaging() {
		//define paging parameters
		pageSize = config.getInt("PageSize", 400);
		// Paging is appended after any existing query: "/r?a=1" becomes "/r?a=1&$top=400&$skip="
		// plus skip, with 400 as the default page size.
		if (resourceUri.contains("?"))
			resourceUri += "&$top=" + pageSize;
		else
			resourceUri += "?$top=" + pageSize;
		resourceUri += "&$skip=" + skip;

		operationSettings.setResourceUri(resourceUri);
	}

	/**
	 * This method checks if more data needs to be fetched and applies paging.
	 */
	@Override
	public void checkForMoreData(ResultContext pageResult)
			throws QueryException
	{
		if (pagingDisabled) // no paging for certain reports
			return;

		// Only a full page sets the next skip, which is pageSize plus the current skip, with 0 as
		// the fallback; skip "800" with page size 400 gives "1200".
		if (fetchedCount == pageSize)
		{
			// if we fetched a page worth of data, check if there might be more
			nextSkip.set(SettingsUtil.toText(pageSize
					+ SettingsUtil.toInt(skip, 0)));
		}
	}



}
