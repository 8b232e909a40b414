/*
 * Adds OData-specific query parameters to the base query builder. populateParams inserts $skip and
 * $top, and for two timesheet entity names a StartDate/EndDate range from the epoch to the current
 * time, before running the base logic. toQueryString prefixes the base query string with the
 * resource path. visitFilter, for the Timesheets entity only, rewrites StartDate or EndDate filter
 * values into a fixed ISO-style date-time format.
 */
package DravoNex;

public class ODataQueryBuilder extends QueryBuilder {


	public ODataQueryBuilder()
	{
	}

	@Override
	public void populateParams(QueryContext query)
			throws QueryException {

		this.params.put("$skip",
				new QueryParameter("$skip", this.skip, FilterOperator.EQUAL, null));

		this.params.put("$top",
				new QueryParameter("$top", "" + this.top, FilterOperator.EQUAL, null));

		// Both entity names get a default range from the epoch start to now, formatted with a
		// numeric zone offset, so queries on them always carry both bounds.
		if (SettingsUtil.equalsIgnoreCase(this.entity, "TimesheetLineEntries")
				|| SettingsUtil.equalsIgnoreCase(this.entity, "TimesheetLineItems")) {

			this.params.put("StartDate",
					new QueryParameter("StartDate", "1970-01-01T00:00:00Z", FilterOperator.EQUAL, null));

			this.params.put("EndDate",
					new QueryParameter("EndDate",
							DateTimeValue.now().format("yyyy-MM-dd'T'HH:mm:ssZ"), FilterOperator.EQUAL, null));
		}

		// The base class runs after the OData entries are already in params.
		super.populateParams(query);
	}


	@Override
	public String toQueryString()
			throws QueryException {
		return UrlBuilder.build(getResourcePath(),
				new String[] {
					super.toQueryString() }, false, true);
	}


	@Override
	public boolean visitFilter(FilterOperator op, FilterExpression leftExp, FilterExpression rightExp, boolean invert)
			throws QueryException {
		// Adjusting only happens when the base class reports it handled the filter, so a filter it
		// declined keeps its raw value.
		boolean visited = super.visitFilter(op, leftExp, rightExp, invert);
		if ((visited) && (SettingsUtil.equalsIgnoreCase(this.entity, "Timesheets"))) {
			adjustDateValue(leftExp);
		}
		return visited;
	}

	private void adjustDateValue(FilterExpression leftExp) {
		String lowerName = leftExp.column.getName().toLowerCase();
		if ((SettingsUtil.equalsIgnoreCase(lowerName, "startdate"))
				|| (SettingsUtil.equalsIgnoreCase(lowerName, "enddate"))) {
			// The parameter is looked up by the lowercase column name, so the base class must have
			// stored it under that key.
			QueryParameter param =
					this.params.get(leftExp.column.getName().toLowerCase());

			DateTimeValue dateTime;
			try {
				// A value that fails to parse is left as it was; the early return keeps the filter
				// usable rather than failing the query.
				dateTime = DateTimeValue.parse(param.getValue());
			} catch (QueryException ex) {
				return;
			}

			if (dateTime != null)
				param.setValue(dateTime.format("yyyy-MM-dd'T'HH:mm:ssZ"));
		}
	}
}
