package DravoNex;

import java.util.ArrayList;
import java.util.List;

/**
 * Plans a SELECT: which columns, conditions, orderings and paging go to the data source, which stay local.
 */
public class PushDownVisitor
{
	protected boolean pushDownJoins = true;
	protected boolean pushDownGroupBy = true;
	protected boolean pushDownHaving = true;
	protected boolean pushDownDistinct = true;
	protected boolean pushDownUnions = true;
	protected boolean pushDownSubqueries = true;
	protected DataSource dataSource;
	protected TableInfo tableMeta;
	protected TableDefinitions schemaMeta;
	protected ColumnRef currentTable;
	protected QueryException lastError;
	protected QueryBuilder translator;
	private QueryPlan plan;

	protected void initialize() throws QueryException
	{
		schemaMeta = new TableDefinitions();
	}

	protected QueryPlan prepareTable(SelectStatement statement)
	{
		try
		{
			currentTable = statement.getTables().get(0);
			tableMeta = schemaMeta.getTableInfo(currentTable.getTable());
			return new QueryPlan(PlanType.Full);
		}
		catch (Exception e)
		{
			lastError = ErrorUtil.wrap(e);
			return new QueryPlan(PlanType.None);
		}
	}

	protected boolean canPushDownColumn(IndexEntry column, QueryProcessor processor)
	{
		return !(column instanceof FunctionCall);
	}

	protected boolean canPushDownFilter(FilterNode rowFilter, QueryProcessor processor)
	{
		if (rowFilter instanceof ComparisonFilter)
		{
			ComparisonFilter comparison = (ComparisonFilter)rowFilter;
			return comparison.getLeft() instanceof ForeignKeyConstraint && comparison.getRight() instanceof LiteralExpression
			&& comparison.getOperator() != FilterOperator.IN && comparison.getOperator() != FilterOperator.LIKE;
		}
		return false;
	}

	protected boolean canPushDownOrderBy(OrderByClause sortOrder, QueryProcessor processor)
	{
		return true;
	}

	protected boolean canPushDownPaging(FilterNode statement)
	{
		return plan.local.isEmpty() && plan.unsupported.isEmpty();
	}

	protected void addLocalFilter(Object filter, ClauseType clause)
	{
		plan.localFilters.add(filter);
	}

	protected void addUnsupported(FilterNode filter)
	{
		plan.unsupported.add(filter);
	}

	protected void setFilterHint(FilterNode filter, FilterHint hint)
	{
		plan.hints.put(filter, hint);
	}

	/**
	 * Plans the statement; a table that cannot be prepared gives a plan of type None with the error.
	 */
	public QueryPlan visit(DataSource source, SelectStatement statement, QueryProcessor processor) throws QueryException
	{
		dataSource = source;
		lastError = null;
		initialize();
		plan = prepareTable(statement);
		if (plan.type != PlanType.None)
		{
			for (IndexEntry column : statement.getColumns())
			{
				(canPushDownColumn(column, processor) ? plan.pushed : plan.local).add(column);
			}
			List<FilterNode> conjuncts = new ArrayList<FilterNode>();
			splitConjuncts(statement.getWhere(), conjuncts);
			boolean joined = !pushDownJoins && statement.getTables().size() > 1;
			for (FilterNode conjunct : conjuncts)
			{
				if (!joined && canPushDownFilter(conjunct, processor))
				{
					plan.pushed.add(conjunct);
				}
				else
				{
					plan.local.add(conjunct);
					if (!statement.getClientSideFilters().contains(conjunct))
					{
						statement.getClientSideFilters().add(conjunct);
					}
				}
			}
			for (OrderByClause order : statement.getOrderBy())
			{
				(canPushDownOrderBy(order, processor) ? plan.pushed : plan.local).add(order);
			}
			plan.pagingPushed = statement.getRowLimit().isSet() && canPushDownPaging(statement);
			plan.type = plan.local.isEmpty() ? PlanType.Full : PlanType.Partial;
		}
		plan.error = lastError;
		return plan;
	}

	private static void splitConjuncts(FilterNode filter, List<FilterNode> conjuncts)
	{
		if (filter instanceof LogicalFilter && ((LogicalFilter)filter).getOperator() == LogicalOperator.And)
		{
			splitConjuncts(((LogicalFilter)filter).getLeft(), conjuncts);
			splitConjuncts(((LogicalFilter)filter).getRight(), conjuncts);
		}
		else if (filter != null)
		{
			conjuncts.add(filter);
		}
	}
}
