package DravoNex;

// The WHERE clause of a statement: the model's filter tree and the parser's expression (both null without WHERE).
public class Criteria
{
	private final FilterNode filter;
	private final net.sf.jsqlparser.expression.Expression expression;

	public Criteria(FilterNode filter, net.sf.jsqlparser.expression.Expression expression)
	{
		this.filter = filter;
		this.expression = expression;
	}

	public FilterNode getFilter()
	{
		return filter;
	}

	public net.sf.jsqlparser.expression.Expression getExpression()
	{
		return expression;
	}
}
