package DravoNex;

import java.util.Hashtable;

/**
 * Visitor for queries in data source.
 *
 */
public class QueryFilterVisitor extends PushDownVisitor
{

	// keep table info.
	private SelectStatement table;
	private Hashtable<String, TableInfo> tableInfos;

	/**
	 * Creates new instance
	 */
	public QueryFilterVisitor()
	{
		// disable all push-down flags.
		pushDownJoins = false;
		pushDownGroupBy = false;
		pushDownHaving = false;
		pushDownDistinct = false;
		pushDownUnions = false;
		pushDownSubqueries = false;
	}

	/**
	 * Evaluates if an expression can be pushed down to data source.<br>
	 * @param rowFilter Expression.
	 * @return True if the expression can be pushed down to data source, False otherwise.<br>
	 */
	@Override
	protected boolean canPushDownColumn(final IndexEntry rowFilter, final QueryProcessor processor)
	{
		if (rowFilter instanceof FunctionCall)
		{
			final FunctionCall f = (FunctionCall)rowFilter;

			// COUNT is pushed down unless the table is a child table.
			if (isCountAggregate(f))
			{
				try
				{
					return !SettingsUtil.toBoolean(tableMeta.getProperty("other:ischildtable"), false);
				}
				catch (QueryException e)
				{
					return false;
				}
			}
		}

		return super.canPushDownColumn(rowFilter, processor);

	}

	@Override
	protected QueryPlan prepareTable(SelectStatement keyDef)
	{
		// keep reference for later
		try
		{
			tableInfos = ((ServiceDataSource)dataSource).getTableInfos(keyDef);
		}
		catch (Exception e)
		{
			lastError = ErrorUtil.wrap((Throwable)e);
			return new QueryPlan(PlanType.None);
		}

		table = keyDef;
		return super.prepareTable(keyDef);
	}

	/**
	 * Evaluates if a row filter can be pushed down to data source.<br>
	 * @param rowFilter Row filter.
	 * @return True if row filter can be pushed down to data source, False otherwise.<br>
	 */
	@Override
	protected boolean canPushDownFilter(final FilterNode rowFilter, final QueryProcessor processor)
	{
		if (rowFilter instanceof LogicalFilter)
		{
			if (MyobQueryRequest.isTimeSheetEntity(currentTable.getName()) && ((LogicalFilter)rowFilter).getOperator() == LogicalOperator.Or)
			{
				// OR conditions of these entities are evaluated locally.
				addLocalFilter(rowFilter, ClauseType.Where);
				return false;
			}

			boolean supported = canPushDownFilter(((LogicalFilter)rowFilter).getLeft(), processor);

			boolean rightSupported = canPushDownFilter(((LogicalFilter)rowFilter).getRight(), processor);

			return supported && rightSupported;
		}
		else if (rowFilter instanceof NotFilter)
		{
			boolean supported = canPushDownFilter(((NotFilter)rowFilter).getOperand(), processor);

			return supported;
		}
		else if (rowFilter instanceof SubqueryFilter)
		{
			addUnsupported(rowFilter);
			// evaluated locally.
			return false;
		}
		else if (rowFilter instanceof ComparisonFilter)
		{
			String table = currentTable.getName();
			String column = ((ComparisonFilter)rowFilter).getColumnName();

			if (((ComparisonFilter)rowFilter).getOperator() == FilterOperator.IN && ((ComparisonFilter)rowFilter).getRight() instanceof ValueList)
			{
				boolean rewrite =
				SettingsUtil.equalsIgnoreCase(table, "SaleInvoiceItems") && SettingsUtil.equalsIgnoreCase(column, "InvoiceType") ||
				SettingsUtil.equalsIgnoreCase(table, "SaleQuoteItems") && SettingsUtil.equalsIgnoreCase(column, "QuoteType") ||
				SettingsUtil.equalsIgnoreCase(table, "SaleOrderItems") && SettingsUtil.equalsIgnoreCase(column, "OrderType") ||
				SettingsUtil.equalsIgnoreCase(table, "PurchaseOrderItems") && SettingsUtil.equalsIgnoreCase(column, "OrderType") ||
				SettingsUtil.equalsIgnoreCase(table, "PurchaseBillItems") && SettingsUtil.equalsIgnoreCase(column, "BillType") ||
				SettingsUtil.equalsIgnoreCase(column, "CompanyFileId");

				if (rewrite)
				{
					setFilterHint(rowFilter, new FilterHint(FilterHint.Level.Ultimate, -1));
					addLocalFilter(((ComparisonFilter)rowFilter).getRight(), ClauseType.Where);
				}

				return false;
			}
			else if (MyobQueryRequest.isTimeSheetEntity(table))
			{
				boolean supported = isDateOperatorSupported(((ComparisonFilter)rowFilter), table, column);
				if (!supported)
				{
					addLocalFilter(rowFilter, ClauseType.Where);
				}

				return supported;
			}
			return super.canPushDownFilter(rowFilter, processor);
		}

		return super.canPushDownFilter(rowFilter, processor);

	}

	/**
	 * Evaluates if a sort order can be pushed down to data source.<br>
	 * @param sortOrder Query containing sortOrder.
	 * @return True if order by can be pushed down to data source, False otherwise.<br>
	 */
	@Override
	protected boolean canPushDownOrderBy(final OrderByClause sortOrder, final QueryProcessor processor)
	{
		try
		{
			String table = sortOrder.getTableName();

			boolean supportOrderBy = SettingsUtil.toBoolean(schemaMeta.getTableProperty(table, "other:supportsorderby"), false);

			if (!supportOrderBy)
			{
				return false;
			}
		}
		catch (Exception e)
		{
			return false;
		}

		return true;
	}

	/**
	 * Evaluates if paging can be pushed down to data source.<br>
	 * @param rowFilter Row filter.
	 * @return True if paging can be pushed down to data source, False otherwise.<br>
	 */
	@Override
	protected boolean canPushDownPaging(final FilterNode rowFilter)
	{
		boolean ret = super.canPushDownPaging(rowFilter);

		// supported when the row limit fits in the page size of a non-child table.
		try
		{
			int pageSizeLimit = SettingsUtil.toInt(dataSource.getProperty("pagesize"), 400);

			if (!SettingsUtil.toBoolean(tableMeta.getProperty("other:ischildtable"), false) &&
			pageSizeLimit <= 400 &&
			rowFilter.getRowLimit().valueOr(0) <= pageSizeLimit)
			{
				ret = true;
			}
		}
		catch (Exception e)
		{
		}

		return ret;
	}

	private boolean isCountAggregate(final FunctionCall rowFilter)
	{
		return SettingsUtil.equalsIgnoreCase(rowFilter.getName(), "Count")
		&& (rowFilter.getArguments().size() == 0 || (rowFilter.getArguments().size() == 1 && rowFilter.getArguments().get(0) instanceof ForeignKeyConstraint));
	}

	// checks whether the operator of a StartDate/EndDate filter is supported by the column.
	private boolean isDateOperatorSupported(final ComparisonFilter rowFilter, final String table, final String column)
	{
		if (rowFilter.getLeft() instanceof ForeignKeyConstraint &&
		rowFilter.getRight() instanceof LiteralExpression &&
		(SettingsUtil.equalsIgnoreCase(column, "StartDate") || SettingsUtil.equalsIgnoreCase(column, "EndDate")))
		{
			FilterOperator op = rowFilter.getOperator();
			TableInfo ti = tableInfos.get(table.toLowerCase());

			ColumnMeta ci;

			try
			{
				ci = ti.getColumn(column);
			}
			catch (QueryException e)
			{
				lastError = e;
				return false;
			}

			return ConfigParser.containsOperator(ci.getProperty("other:supportedoperators"), op);
		}

		return false;
	}

	@Override
	protected void initialize()
	throws QueryException
	{
	    translator = new ODataQueryBuilder();
		super.initialize();
	}
}
