package DravoNex;

public class ExceptionFormatter
{
	public static String format(Exception exception)
	{
		return exception.getClass().getName() + ": " + exception.getMessage();
	}
}
