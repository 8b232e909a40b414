package DravoNex;

import java.io.Closeable;
import java.io.IOException;

// Releases system handles quietly.
class Resources
{
	static void release(Closeable handle)
	{
		if (handle != null)
		{
			try
			{
				handle.close();
			}
			catch (IOException ignore)
			{
			}
		}
	}
}
