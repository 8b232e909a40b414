package DravoNex;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;

public class PacketWriter extends DataOutputStream
{
	public PacketWriter(OutputStream out)
	{
		super(out);
	}

	// The digest of a writer over a DigestOutputStream (PacketIo.b).
	MessageDigest getDigest()
	{
		return ((DigestOutputStream)out).getMessageDigest();
	}
}
