package DravoNex;

import java.util.Arrays;

/**
 * Base of an ASN.1 structure: one tag, its length and its contents (BER or DER).
 */
abstract class AsnStructure
{
	int tag;
	boolean valid;
	byte[] raw;
	private int start;
	private int end;

	/**
	 * Parse the structure at the offset
	 *
	 * @return the index of the next encoding, or off when the tag does not match
	 */
	public int decode(byte[] encoding, int off)
	{
		if (off >= encoding.length || peekTag(encoding, off) != tag)
		{
			valid = false;
			return off;
		}
		start = off;
		int position = off + 1;
		int length = encoding[position++] & 0xFF;
		end = -1;
		if (length != 0x80)
		{
			if (length > 0x80)
			{
				int octets = length & 0x7F;
				length = 0;
				for (int i = 0; i < octets; i++)
					length = (length << 8) | (encoding[position++] & 0xFF);
			}
			end = position + length;
			if (length < 0 || end > encoding.length)
				throw new KeyException(224, "Invalid encoding: unexpected end");
		}
		valid = true;
		return decodeContents(encoding, position);
	}

	/**
	 * Parse the contents: keeps the whole encoding
	 */
	protected int decodeContents(byte[] encoding, int off)
	{
		// indefinite length: the contents are whole encodings up to the end-of-contents octets
		while (end < 0 && off + 1 < encoding.length && (encoding[off] != 0 || encoding[off + 1] != 0))
		{
			AsnStructure element = new AsnStructure() {};
			element.tag = peekTag(encoding, off);
			off = element.decode(encoding, off);
		}
		int next = finishDecoding(encoding, end < 0 ? off : end);
		raw = Arrays.copyOfRange(encoding, start, next);
		return next;
	}

	protected int finishDecoding(byte[] encoding, int off)
	{
		if (end >= 0)
			return end;
		if (off + 1 >= encoding.length || encoding[off] != 0 || encoding[off + 1] != 0)
			throw new KeyException(224, "Invalid encoding: end of contents missing");
		return off + 2;
	}

	protected int peekTag(byte[] encoding, int off)
	{
		return encoding[off] & 0xFF;
	}

	public void encode(EncodingBuffer dst) throws KeyException
	{
		dst.write(raw);
	}

	public byte[] getEncoded()
	{
		return raw.clone();
	}
}
