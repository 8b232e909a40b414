package DravoNex;

import java.util.Hashtable;

// A scalar SQL function of the program's function library.
public abstract class ScalarFunction implements UserDefinedFunction
{
	private static final Hashtable<String, ScalarFunction> library = new Hashtable<String, ScalarFunction>();

	static
	{
		register(new ScopeIdentityFunction());
		register(new ScalarFunction("ISNULL", -99, 2, 2)
		{
			@Override
			public Object evaluate(EvalContext context, Object[] arguments)
			{
				return arguments[0] != null ? arguments[0] : arguments[1];
			}
		});
	}

	private final String name;
	private final int returnType;
	private final int minimumArguments;
	private final int maximumArguments;

	public ScalarFunction(String name, int returnType, int minimumArguments, int maximumArguments)
	{
		this.name = name;
		this.returnType = returnType;
		this.minimumArguments = minimumArguments;
		this.maximumArguments = maximumArguments;
	}

	public abstract Object evaluate(EvalContext context, Object[] arguments) throws Exception;

	static void register(ScalarFunction function)
	{
		library.put(function.name, function);
	}

	// The function of that name, or null.
	public static ScalarFunction find(String name)
	{
		return name == null ? null : library.get(name.toUpperCase());
	}

	@Override
	public Object invoke(EvalContext context, Object[] arguments) throws Exception
	{
		if (arguments.length < minimumArguments || arguments.length > maximumArguments)
		{
			throw ErrorFactory.create(ErrorCategory.SQL, "The function '{0}' takes {1} to {2} arguments.", name, minimumArguments, maximumArguments);
		}
		return evaluate(context, arguments);
	}

	@Override
	public int getReturnType(Object[] arguments)
	{
		return returnType;
	}

	// -99: the result has the type of the first typed argument.
	@Override
	public boolean inheritsArgumentType()
	{
		return returnType == -99;
	}

	@Override
	public boolean readsFromResultSet()
	{
		return false;
	}

	@Override
	public boolean isDeterministic()
	{
		return false;
	}
}
