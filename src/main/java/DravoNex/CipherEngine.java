package DravoNex;

import java.util.Arrays;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.modes.AEADCipher;

// A stream (CFB) or AEAD cipher set up by PacketIo.
class CipherEngine
{
	private final StreamCipher streamCipher;
	private final AEADCipher aeadCipher;

	CipherEngine(StreamCipher streamCipher, AEADCipher aeadCipher)
	{
		this.streamCipher = streamCipher;
		this.aeadCipher = aeadCipher;
	}

	public byte[] decrypt(byte[] data, int offset, int length, boolean last)
	{
		byte[] output = new byte[length];
		streamCipher.processBytes(data, offset, length, output, 0);
		return output;
	}

	// AEAD encryption: ciphertext followed by the tag.
	public byte[] seal(byte[] data, int offset, int length, boolean last)
	{
		return process(data, offset, length, last);
	}

	// AEAD decryption and tag check.
	public byte[] open(byte[] data, int offset, int length, boolean last)
	{
		return process(data, offset, length, last);
	}

	private byte[] process(byte[] data, int offset, int length, boolean last)
	{
		byte[] output = new byte[aeadCipher.getOutputSize(length)];
		int written = aeadCipher.processBytes(data, offset, length, output, 0);
		try
		{
			if (last)
			{
				written += aeadCipher.doFinal(output, written);
			}
		}
		catch (InvalidCipherTextException e)
		{
			throw new KeyException(e, 130, PacketIo.getErrorMessage(130));
		}
		return Arrays.copyOf(output, written);
	}
}
