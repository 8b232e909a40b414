package DravoNex;

import java.util.Arrays;

/**
 * Byte array and text utilities.
 */
class CommonUtil
{
	static byte[] copy(byte[] data)
	{
		return data == null ? null : Arrays.copyOf(data, data.length);
	}
}
