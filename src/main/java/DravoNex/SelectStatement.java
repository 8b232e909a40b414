package DravoNex;

import java.util.ArrayList;
import java.util.List;

// The statement model of every statement kind: SELECT, INSERT (columns carry their values), UPDATE (SET columns), DELETE, CREATE, DROP.
public class SelectStatement implements FilterNode
{
	StatementType type = StatementType.SELECT;
	Criteria criteria;
	private final List<IndexEntry> columns;
	private final List<ColumnRef> tables;
	private final FilterNode where;
	private final List<OrderByClause> orderBy;
	private final RowLimit rowLimit;
	private final List<Object> clientSideFilters = new ArrayList<Object>();

	public SelectStatement()
	{
		this(new ArrayList<IndexEntry>(), new ArrayList<ColumnRef>(), null, new ArrayList<OrderByClause>(), null);
	}

	public SelectStatement(List<IndexEntry> columns, List<ColumnRef> tables, FilterNode where, List<OrderByClause> orderBy, Integer limit)
	{
		this.columns = columns;
		this.tables = tables;
		this.where = where;
		this.orderBy = orderBy;
		this.rowLimit = limit == null ? RowLimit.NONE : new RowLimit(limit);
		this.criteria = new Criteria(where, null);
		addClientSideFilters(where);
	}

	public StatementType getType()
	{
		return type;
	}

	public List<IndexEntry> getColumns()
	{
		return columns;
	}

	public List<ColumnRef> getTables()
	{
		return tables;
	}

	// The first (target) table.
	public ColumnRef getTable()
	{
		return tables.isEmpty() ? null : tables.get(0);
	}

	public FilterNode getWhere()
	{
		return where;
	}

	public Criteria getCriteria()
	{
		return criteria;
	}

	public List<OrderByClause> getOrderBy()
	{
		return orderBy;
	}

	@Override
	public RowLimit getRowLimit()
	{
		return rowLimit;
	}

	// The WHERE parts the service can not filter: every AND-ed part that is not `column op literal`.
	public List<Object> getClientSideFilters()
	{
		return clientSideFilters;
	}

	// The alias of a sole COUNT(*) item (its name when it has none), else null.
	public String getCountAlias()
	{
		if (columns.size() == 1 && columns.get(0) instanceof FunctionCall && ((FunctionCall)columns.get(0)).getArguments().isEmpty() && SettingsUtil.equalsIgnoreCase(columns.get(0).getName(), "COUNT"))
		{
			return columns.get(0).hasAlias() ? columns.get(0).getAlias() : columns.get(0).getName();
		}
		return null;
	}

	private void addClientSideFilters(FilterNode filter)
	{
		if (filter instanceof LogicalFilter && ((LogicalFilter)filter).getOperator() == LogicalOperator.And)
		{
			addClientSideFilters(((LogicalFilter)filter).getLeft());
			addClientSideFilters(((LogicalFilter)filter).getRight());
		}
		else if (filter != null && !(filter instanceof ComparisonFilter && ((ComparisonFilter)filter).getLeft() instanceof ForeignKeyConstraint
			&& ((ComparisonFilter)filter).getRight() instanceof LiteralExpression && ((ComparisonFilter)filter).getOperator().getODataName() != null))
		{
			clientSideFilters.add(filter);
		}
	}
}
