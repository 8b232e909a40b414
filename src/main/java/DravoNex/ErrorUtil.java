package DravoNex;

public class ErrorUtil
{
	// The QueryException itself, or one that wraps the error.
	public static QueryException wrap(Throwable error)
	{
		return error instanceof QueryException ? (QueryException)error : new QueryException(KeyException.describe(error), error);
	}

	public static RetryableException wrapRetryable(RateLimitException error, QueryException cause)
	{
		return new RetryableException(error.getMessage(), cause);
	}

	public static void setRetryDelay(RetryableException error, int delay)
	{
		error.setRetryDelay(delay);
	}
}
