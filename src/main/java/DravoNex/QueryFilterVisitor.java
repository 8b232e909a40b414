package DravoNex;

import java.util.Hashtable;

/**
 * Visitor for queries in data source.
 *
 */
public class QueryFilterVisitor extends PushDownVisitor
{

	// keep statement info.
	private SelectStatement statement;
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
	 * @param column Expression.
	 * @return True if the expression can be pushed down to data source, False otherwise.<br>
	 */
	@Override
	protected boolean canPushDownColumn(final IndexEntry column, final QueryProcessor processor)
	{
		if (column instanceof FunctionCall)
		{
			final FunctionCall call = (FunctionCall)column;

			// COUNT is pushed down unless the table is a child table.
			if (isCountAggregate(call))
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

		return super.canPushDownColumn(column, processor);

	}

	@Override
	protected QueryPlan prepareTable(SelectStatement statement)
	{
		// keep reference for later
		try
		{
			tableInfos = ((ServiceDataSource)dataSource).getTableInfos(statement);
		}
		catch (Exception e)
		{
			lastError = ErrorUtil.wrap(e);
			return new QueryPlan(PlanType.None);
		}

		this.statement = statement;
		return super.prepareTable(statement);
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
			return canPushDownFilter(((NotFilter)rowFilter).getOperand(), processor);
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
	 * @param statement Row filter.
	 * @return True if paging can be pushed down to data source, False otherwise.<br>
	 */
	@Override
	protected boolean canPushDownPaging(final FilterNode statement)
	{
		boolean supported = super.canPushDownPaging(statement);

		// supported when the row limit fits in the page size of a non-child table.
		try
		{
			int pageSizeLimit = SettingsUtil.toInt(dataSource.getProperty("pagesize"), 400);

			if (!SettingsUtil.toBoolean(tableMeta.getProperty("other:ischildtable"), false) &&
			pageSizeLimit <= 400 &&
			statement.getRowLimit().valueOr(0) <= pageSizeLimit)
			{
				supported = true;
			}
		}
		catch (Exception e)
		{
		}

		return supported;
	}

	private boolean isCountAggregate(final FunctionCall call)
	{
		return SettingsUtil.equalsIgnoreCase(call.getName(), "Count")
		&& (call.getArguments().size() == 0 || (call.getArguments().size() == 1 && call.getArguments().get(0) instanceof ForeignKeyConstraint));
	}

	// checks whether the operator of a StartDate/EndDate filter is supported by the column.
	private boolean isDateOperatorSupported(final ComparisonFilter rowFilter, final String table, final String column)
	{
		if (rowFilter.getLeft() instanceof ForeignKeyConstraint &&
		rowFilter.getRight() instanceof LiteralExpression &&
		(SettingsUtil.equalsIgnoreCase(column, "StartDate") || SettingsUtil.equalsIgnoreCase(column, "EndDate")))
		{
			FilterOperator operator = rowFilter.getOperator();
			TableInfo tableInfo = tableInfos.get(table.toLowerCase());

			ColumnMeta columnMeta;

			try
			{
				columnMeta = tableInfo.getColumn(column);
			}
			catch (QueryException e)
			{
				lastError = e;
				return false;
			}

			return ConfigParser.containsOperator(columnMeta.getProperty("other:supportedoperators"), operator);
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
