package DravoNex;

public abstract class ExpressionBase extends IndexEntry implements Expression
{
	public ExpressionBase()
	{
		super(null, null);
	}

	public ExpressionBase(String name, String alias)
	{
		super(name, alias);
	}

	// Only function nodes have an implementation.
	public UserDefinedFunction getImplementation(EvalContext context) throws Exception
	{
		return null;
	}
}
