package DravoNex;

// A request error that may succeed when retried after the delay.
public class RetryableException extends QueryException
{
	private int retryDelay;

	public RetryableException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public int getRetryDelay()
	{
		return retryDelay;
	}

	void setRetryDelay(int retryDelay)
	{
		this.retryDelay = retryDelay;
	}
}
