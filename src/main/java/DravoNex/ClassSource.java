package DravoNex;

// An extra class loader to look classes up in.
public class ClassSource
{
	private final ClassLoader loader;

	public ClassSource(ClassLoader loader)
	{
		this.loader = loader;
	}

	// The class of that name, or null if the loader lacks it.
	public Class<?> lookupClass(String name)
	{
		try
		{
			return Class.forName(name, false, loader);
		}
		catch (ClassNotFoundException | LinkageError e)
		{
			return null;
		}
	}
}
