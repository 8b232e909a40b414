package DravoNex;

public class ComparisonFilter implements FilterNode
{
	private final IndexEntry left;
	private final FilterOperator operator;
	private final IndexEntry right;

	public ComparisonFilter(IndexEntry left, FilterOperator operator, IndexEntry right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public IndexEntry getLeft()
	{
		return left;
	}

	public FilterOperator getOperator()
	{
		return operator;
	}

	public IndexEntry getRight()
	{
		return right;
	}

	// The column of the left side when it is a column reference.
	public String getColumnName()
	{
		return left instanceof ForeignKeyConstraint ? left.getColumnName() : null;
	}
}
