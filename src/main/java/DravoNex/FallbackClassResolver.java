package DravoNex;

/**
 * <p> Class Resolver which fallback to the fallback one in case the one in classloader is not found.
 */
class FallbackClassResolver implements ClassResolver
{
	private BaseClassResolver fallback;
	private ClassSource classSource;

	/**
	 * Constructor
	 *
	 * @param fallback base fallback class resolver
	 * @param classSource an extra source of class loader
	 */
	public FallbackClassResolver(BaseClassResolver fallback, ClassSource classSource)
	{
		this.fallback = fallback;
		this.classSource = classSource;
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
		if (classSource != null)
		{
			Class<?> classObj = classSource.lookupClass(SettingsUtil.normalizeName(className));
			if (classObj != null)
			{
				ResolvedClass resolved = new ResolvedClass();
				resolved.type = classObj;
				return resolved;
			}
		}

		return fallback.resolve(className, st);
	}
}
