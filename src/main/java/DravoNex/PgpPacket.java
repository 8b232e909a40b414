package DravoNex;

import java.util.Arrays;

// OpenPGP packet: header framing, body fields, re-encoding after a change.
public abstract class PgpPacket
{
	protected OutputSink text = new OutputSink();
	private int tag;
	private byte[] body;
	private int position;
	private boolean parsed = true;
	private boolean changed;

	protected void setTag(int tag)
	{
		this.tag = tag;
	}

	protected int getTag()
	{
		return tag;
	}

	protected void parseIfNeeded()
	{
		if (!parsed)
		{
			parsed = true;
			position = 0;
			readBody();
		}
	}

	protected void markChanged()
	{
		changed = true;
	}

	protected abstract void writeBody(OutputSink sink) throws KeyException;

	protected abstract void readBody() throws KeyException;

	// Parses the packet at offset (old or new header format); returns the offset after it.
	public int parse(byte[] data, int offset)
	{
		int position = offset;
		int header = data[position++] & 0xFF;
		int packetTag;
		int length;
		if ((header & 0x80) == 0)
		{
			throw new KeyException(105, "Invalid packet header.");
		}
		if ((header & 0x40) != 0)
		{
			packetTag = header & 0x3F;
			int first = data[position++] & 0xFF;
			if (first < 192)
			{
				length = first;
			}
			else if (first < 224)
			{
				length = ((first - 192) << 8) + (data[position++] & 0xFF) + 192;
			}
			else if (first == 255)
			{
				length = readNumber(data, position, 4);
				position += 4;
			}
			else
			{
				throw new KeyException(105, "Invalid packet: partial body lengths are not supported.");
			}
		}
		else
		{
			packetTag = (header >> 2) & 15;
			int lengthType = header & 3;
			int octets = lengthType == 3 ? 0 : 1 << lengthType;
			length = lengthType == 3 ? data.length - position : readNumber(data, position, octets);
			position += octets;
		}
		if (packetTag != tag)
		{
			throw new KeyException(105, "Invalid packet: tag " + packetTag + " instead of " + tag + ".");
		}
		if (position + length > data.length)
		{
			throw new KeyException(105, "Invalid packet: unexpected end.");
		}
		body = Arrays.copyOfRange(data, position, position + length);
		parsed = false;
		changed = false;
		parseIfNeeded();
		return position + length;
	}

	public byte[] toByteArray()
	{
		if (changed || body == null)
		{
			OutputSink sink = new OutputSink();
			writeBody(sink);
			body = sink.toByteArray();
			changed = false;
		}
		OutputSink packet = new OutputSink();
		writeInt(packet, 0xC0 | tag, 1);
		int length = body.length;
		if (length < 192)
		{
			writeInt(packet, length, 1);
		}
		else if (length < 8384)
		{
			writeInt(packet, ((length - 192) >> 8) + 192, 1);
			writeInt(packet, length - 192, 1);
		}
		else
		{
			writeInt(packet, 255, 1);
			writeInt(packet, length, 4);
		}
		packet.append(body, body.length);
		return packet.toByteArray();
	}

	protected void writeInt(OutputSink sink, int value, int length)
	{
		for (int index = length - 1; index >= 0; index--)
		{
			sink.append((char)((value >> (8 * index)) & 0xFF));
		}
	}

	protected void writeBytes(OutputSink sink, byte[] data, int length)
	{
		sink.append(data, length);
	}

	protected void writeS2K(OutputSink sink, StringToKey s2k)
	{
		writeInt(sink, s2k.type, 1);
		if (s2k.type == 4)
		{
			sink.append(s2k.salt, 16);
			writeInt(sink, s2k.passes, 1);
			writeInt(sink, s2k.parallelism, 1);
			writeInt(sink, s2k.memoryExponent, 1);
			return;
		}
		writeInt(sink, s2k.hash, 1);
		if (s2k.type != 0)
		{
			sink.append(s2k.salt, 8);
		}
		if (s2k.type == 3)
		{
			writeInt(sink, s2k.count, 1);
		}
	}

	protected int readInt(int length)
	{
		if (position + length > body.length)
		{
			throw new KeyException(105, "Invalid packet: unexpected end.");
		}
		int value = readNumber(body, position, length);
		position += length;
		return value;
	}

	// Appends the next length bytes of the body (-1: the rest).
	protected void readBytes(OutputSink sink, int length)
	{
		if (length < 0)
		{
			length = body.length - position;
		}
		if (position + length > body.length)
		{
			throw new KeyException(105, "Invalid packet: unexpected end.");
		}
		sink.append(body, position, length);
		position += length;
	}

	protected void readKeyId(OutputSink sink)
	{
		readBytes(sink, 8);
	}

	protected void readS2K(StringToKey s2k)
	{
		OutputSink salt = new OutputSink();
		s2k.type = readInt(1);
		if (s2k.type == 4)
		{
			readBytes(salt, 16);
			s2k.passes = readInt(1);
			s2k.parallelism = readInt(1);
			s2k.memoryExponent = readInt(1);
		}
		else if (s2k.type == 0 || s2k.type == 1 || s2k.type == 3)
		{
			s2k.hash = readInt(1);
			readBytes(salt, s2k.type == 0 ? 0 : 8);
			if (s2k.type == 3)
			{
				s2k.count = readInt(1);
			}
		}
		else
		{
			throw new KeyException(108, "Unsupported S2K type " + s2k.type + ".");
		}
		s2k.salt = salt.toByteArray();
	}

	@Override
	public String toString()
	{
		text.setString("Packet Tag: " + tag);
		return text.getString();
	}

	private static int readNumber(byte[] data, int offset, int length)
	{
		int value = 0;
		for (int index = 0; index < length; index++)
		{
			value = (value << 8) | (data[offset + index] & 0xFF);
		}
		return value;
	}
}
