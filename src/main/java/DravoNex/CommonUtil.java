package DravoNex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// Small static helpers shared by the agent and crypto code.
class CommonUtil
{
	static String toText(byte[] data)
	{
		return data == null ? "" : new String(data, StandardCharsets.UTF_8);
	}

	static boolean isEmpty(String s)
	{
		return s == null || s.isEmpty();
	}

	static byte[] copy(byte[] data)
	{
		return data == null ? null : Arrays.copyOf(data, data.length);
	}

	static byte[] subarray(byte[] source, int offset, int length)
	{
		return Arrays.copyOfRange(source, offset, offset + length);
	}
}
