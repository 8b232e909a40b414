package DravoNex;

/**
 * <p> Class Resolver which fallback to the fallback one in case the one in classloader is not found.
 */
class FallbackClassResolver implements ClassResolver
{
	private BaseClassResolver fallback;
	private ClassSource classLoader;

	/**
	 * Constructor
	 *
	 * @param fallback base fallback class resolver
	 * @param classLoader an extra source of class loader
	 */
	public FallbackClassResolver(BaseClassResolver fallback, ClassSource classLoader)
	{
		this.fallback = fallback;
		this.classLoader = classLoader;
	}

	@Override
	public void register(final String className, final String classFile, final String classVersion)
	throws QueryException
	{
	}

	@Override
	public ResolvedClass resolve(final String className, final int st)
	throws QueryException
	{
		// Try the extra class loader first, then the fallback resolver.
		if (classLoader != null)
		{
			Class<?> classObj = classLoader.lookupClass(SettingsUtil.normalizeName(className));
			if (classObj != null)
			{
				ResolvedClass rt = new ResolvedClass();
				rt.type = classObj;
				return rt;
			}
		}

		return fallback.resolve(className, st);
	}
}
