package DravoNex;

import java.security.SecureRandom;

class RandomUtil
{
	private static final SecureRandom RANDOM = new SecureRandom();

	public static byte[] nextBytes(int length)
	{
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}
}
