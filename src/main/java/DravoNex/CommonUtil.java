package DravoNex;

import java.util.Arrays;

class CommonUtil
{
	public static byte[] subarray(byte[] source, int offset, int length)
	{
		return Arrays.copyOfRange(source, offset, offset + length);
	}
}
