package DravoNex;

import java.io.DataInputStream;
import java.io.InputStream;

// Reads agent frames (see PacketWriter for the layout).
class PacketReader extends DataInputStream
{
	PacketReader(InputStream in)
	{
		super(in);
	}
}
