package DravoNex;

import java.io.PrintStream;

// Writes log lines "LEVEL message" to a stream.
public class Logger
{
	private final PrintStream out;

	public Logger(PrintStream out)
	{
		this.out = out;
	}

	public void log(String message, LogLevel level)
	{
		out.println(level + " " + message);
	}

	// Bulk-row lines are written up to the connection's Verbosity level.
	int verbosity;

	public void log(int level, LogModules module, String message)
	{
		if (level <= verbosity)
		{
			out.println(module + " " + message);
		}
	}
}
