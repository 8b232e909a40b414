package DravoNex;

import java.io.ByteArrayOutputStream;

/**
 * Octet stream receiving a DER encoding.
 */
class EncodingBuffer extends ByteArrayOutputStream
{
	@Override
	public void write(byte[] data)
	{
		write(data, 0, data.length);
	}

	/**
	 * Puts the tag and the DER length of the current contents before them
	 */
	public void addHeader(int tag)
	{
		byte[] contents = toByteArray();
		reset();
		write(tag);
		int length = contents.length;
		if (length < 0x80)
		{
			write(length);
		}
		else
		{
			int octets = 1;
			while ((length >>> (8 * octets)) != 0)
				octets++;
			write(0x80 | octets);
			for (int i = octets - 1; i >= 0; i--)
				write(length >>> (8 * i));
		}
		write(contents);
	}
}
