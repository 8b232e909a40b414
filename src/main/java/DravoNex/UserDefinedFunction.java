package DravoNex;

public interface UserDefinedFunction
{
	boolean readsFromResultSet();

	int getReturnType(Object[] arguments);

	boolean inheritsArgumentType();

	Object invoke(EvalContext context, Object[] arguments) throws Exception;

	boolean isDeterministic();
}
