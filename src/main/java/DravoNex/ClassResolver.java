package DravoNex;

// Finds the classes named in statements (user-defined functions, plugins).
public interface ClassResolver
{
	void register(String className, String classFile, String classVersion) throws QueryException;

	ResolvedClass resolve(String className, int st) throws QueryException;
}
