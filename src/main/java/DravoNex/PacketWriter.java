package DravoNex;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;

// Writes agent frames: UTF destination id, byte kind, body.
// 'R' name, value; 'E' code, message, source, detail, data; 'D' length, bytes (0 = end of input); 'X' exit status.
class PacketWriter extends DataOutputStream
{
	PacketWriter(OutputStream out)
	{
		super(out);
	}

	void writeError(RemoteRequest request, int code, String message, String source, String detail, String data)
	{
		try
		{
			begin(request, 'E');
			writeInt(code);
			writeUTF(message);
			writeUTF(source);
			writeUTF(detail);
			writeUTF(data);
			flush();
		}
		catch (IOException e)
		{
			throw new KeyException(e, 1001, "Agent connection lost: " + KeyException.describe(e));
		}
	}

	void writeResult(RemoteRequest request, String name, String value)
	{
		try
		{
			begin(request, 'R');
			writeUTF(name);
			writeUTF(value);
			flush();
		}
		catch (IOException e)
		{
			throw new KeyException(e, 1001, "Agent connection lost: " + KeyException.describe(e));
		}
	}

	void writeData(RemoteRequest request, byte[] buffer, int offset, int length) throws IOException
	{
		begin(request, 'D');
		writeInt(length);
		write(buffer, offset, length);
		flush();
	}

	private void begin(RemoteRequest request, char kind) throws IOException
	{
		writeUTF(request.destinationId);
		writeByte(kind);
	}

	// The digest of a writer over a DigestOutputStream (PacketIo.createDigestWriter).
	MessageDigest getDigest()
	{
		return ((DigestOutputStream)out).getMessageDigest();
	}
}
