package DravoNex;

public class LogicalFilter implements FilterNode
{
	private final FilterNode left;
	private final LogicalOperator operator;
	private final FilterNode right;

	public LogicalFilter(FilterNode left, LogicalOperator operator, FilterNode right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public LogicalOperator getOperator()
	{
		return operator;
	}

	public FilterNode getLeft()
	{
		return left;
	}

	public FilterNode getRight()
	{
		return right;
	}
}
