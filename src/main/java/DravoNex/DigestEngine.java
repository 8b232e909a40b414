package DravoNex;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.util.DigestFactory;

// PBKDF2 (RFC 8018) with HMAC over the hash of the given output length.
class DigestEngine
{
	private byte[] salt;
	private byte[] password;
	private int iterations;
	private int keyLength;
	private Digest digest;

	void init(byte[] salt, byte[] password, long iterations, int keyLength, int hashLength) throws EncodingException
	{
		switch (hashLength)
		{
			case 20:
				digest = DigestFactory.createSHA1();
				break;
			case 32:
				digest = DigestFactory.createSHA256();
				break;
			case 48:
				digest = DigestFactory.createSHA384();
				break;
			case 64:
				digest = DigestFactory.createSHA512();
				break;
			default:
				throw new EncodingException("Unsupported digest length " + hashLength + ".");
		}
		if (keyLength > 64 || iterations < 1 || iterations > Integer.MAX_VALUE)
		{
			throw new EncodingException("Invalid key length " + keyLength + " or iteration count " + iterations + ".");
		}
		this.salt = salt;
		this.password = password;
		this.iterations = (int)iterations;
		this.keyLength = keyLength;
	}

	void deriveInto(byte[] state)
	{
		PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(digest);
		generator.init(password, salt, iterations);
		byte[] key = ((KeyParameter)generator.generateDerivedParameters(keyLength * 8)).getKey();
		System.arraycopy(key, 0, state, 0, keyLength);
	}
}
