package DravoNex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// Growable byte buffer (kept at its exact length) that also builds text.
public class OutputSink
{
	private byte[] bytes = new byte[0];

	public void setString(String value)
	{
		setBytes(value.getBytes(StandardCharsets.UTF_8));
	}

	public String getString()
	{
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public void append(String value)
	{
		byte[] data = value.getBytes(StandardCharsets.UTF_8);
		append(data, 0, data.length);
	}

	// Decimal digits of the number.
	public void append(int value)
	{
		append(Integer.toString(value));
	}

	// One byte.
	public void append(char value)
	{
		append(new byte[] { (byte)value }, 0, 1);
	}

	public void append(byte[] data, int length)
	{
		append(data, 0, length);
	}

	public void append(byte[] data, int offset, int length)
	{
		int oldLength = bytes.length;
		bytes = Arrays.copyOf(bytes, oldLength + length);
		System.arraycopy(data, offset, bytes, oldLength, length);
	}

	public void setBytes(byte[] data)
	{
		setBytes(data, data.length);
	}

	public void setBytes(byte[] data, int length)
	{
		bytes = Arrays.copyOf(data, length);
	}

	public byte[] getBytes()
	{
		return bytes;
	}

	public byte[] toByteArray()
	{
		return bytes.clone();
	}

	public byte[] getBytesFrom(int offset)
	{
		return Arrays.copyOfRange(bytes, offset, bytes.length);
	}

	public int length()
	{
		return bytes.length;
	}

	public void clear()
	{
		bytes = new byte[0];
	}

	public boolean contentEquals(byte[] data, int length)
	{
		return bytes.length == length && Arrays.equals(bytes, 0, length, data, 0, length);
	}
}
