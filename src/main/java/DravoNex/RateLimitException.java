package DravoNex;

// The service refused a request because too many were sent.
public class RateLimitException extends Exception
{
	public RateLimitException(String message)
	{
		super(message);
	}
}
