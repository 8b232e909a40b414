package DravoNex;

public class ErrorUtil
{
	// The QueryException itself, or one that wraps the error.
	public static QueryException wrap(Throwable error)
	{
		return error instanceof QueryException ? (QueryException)error : new QueryException(KeyException.describe(error), error);
	}
}
