package DravoNex;

// Builds QueryExceptions from message texts whose "{n}" are replaced plainly by the arguments.
public class ErrorFactory
{
	public static QueryException create(String format, Object... args)
	{
		return new QueryException(format(format, args));
	}

	public static QueryException create(ErrorCategory category, String format, Object... args)
	{
		return new QueryException(format(format, args));
	}

	public static QueryException create(ErrorCategory category, int code, String format, Object... args)
	{
		return new QueryException(code, format(format, args));
	}

	public static QueryException create(Exception cause, ErrorCategory category)
	{
		return new QueryException(KeyException.describe(cause), cause);
	}

	static String format(String format, Object... args)
	{
		for (int i = 0; args != null && i < args.length; i++)
		{
			format = format.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return format;
	}
}
