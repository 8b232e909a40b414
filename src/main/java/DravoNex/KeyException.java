package DravoNex;

// Unchecked error of the crypto, file and agent code, with a numeric code.
public class KeyException extends RuntimeException
{
	private final int code;

	public KeyException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public KeyException(Throwable cause, int code, String message)
	{
		super(message, cause);
		this.code = code;
	}

	public KeyException(Throwable cause)
	{
		this(cause, cause instanceof KeyException ? ((KeyException)cause).getCode() : 0, describe(cause));
	}

	public int getCode()
	{
		return code;
	}

	public static String describe(Throwable e)
	{
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}
}
