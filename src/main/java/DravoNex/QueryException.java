package DravoNex;

// Checked error of queries, requests and metadata; errorKey names the message for localization.
public class QueryException extends Exception
{
	private final String errorKey;
	private final int code;

	public QueryException(String message)
	{
		this(null, 0, message, null);
	}

	public QueryException(String errorKey, String message)
	{
		this(errorKey, 0, message, null);
	}

	public QueryException(int code, String message)
	{
		this(null, code, message, null);
	}

	public QueryException(String message, Throwable cause)
	{
		this(null, 0, message, cause);
	}

	private QueryException(String errorKey, int code, String message, Throwable cause)
	{
		super(message, cause);
		this.errorKey = errorKey;
		this.code = code;
	}

	public String getErrorKey()
	{
		return errorKey;
	}

	public int getCode()
	{
		return code;
	}
}
