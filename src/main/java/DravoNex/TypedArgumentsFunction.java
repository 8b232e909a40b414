package DravoNex;

// A function that declares the SQL types of its arguments.
public interface TypedArgumentsFunction extends UserDefinedFunction
{
	int[] getArgumentTypes();
}
