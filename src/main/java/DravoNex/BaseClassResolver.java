package DravoNex;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;

// Loads a class from the directory or jar it was registered with, else from the driver's own class loader.
public class BaseClassResolver implements ClassResolver
{
	private final Hashtable<String, String> classFiles = new Hashtable<String, String>();

	@Override
	public void register(String className, String classFile, String classVersion) throws QueryException
	{
		classFiles.put(SettingsUtil.normalizeName(className), classFile);
	}

	@Override
	public ResolvedClass resolve(String className, int st) throws QueryException
	{
		String name = SettingsUtil.normalizeName(className);
		ResolvedClass resolved = new ResolvedClass();
		try
		{
			String classFile = classFiles.get(name);
			ClassLoader loader = BaseClassResolver.class.getClassLoader();
			if (classFile != null)
			{
				loader = new URLClassLoader(new URL[] { new File(classFile).toURI().toURL() }, loader);
			}
			resolved.type = Class.forName(name, false, loader);
		}
		catch (Exception | LinkageError e)
		{
			throw ErrorFactory.create(ErrorCategory.SQL, "Unable to load the class '{0}'.", name);
		}
		return resolved;
	}
}
