package DravoNex;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.params.Argon2Parameters;

// OpenPGP String-to-Key specifier (RFC 9580 3.7): 0 simple, 1 salted, 3 iterated and salted, 4 Argon2.
class StringToKey
{
	int type = 3;
	int hash = 8;
	byte[] salt = RandomUtil.nextBytes(8);
	// Coded iteration count octet.
	int count = 0x60;
	// Argon2 passes, parallelism and memory exponent.
	int passes;
	int parallelism;
	int memoryExponent;

	public void generateKey(OutputSink output, String password, int keyBits)
	{
		byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
		byte[] key = new byte[keyBits / 8];
		if (type == 4)
		{
			Argon2BytesGenerator generator = new Argon2BytesGenerator();
			generator.init(new Argon2Parameters.Builder(Argon2Parameters.ARGON2_id).withVersion(Argon2Parameters.ARGON2_VERSION_13)
				.withSalt(salt).withIterations(passes).withParallelism(parallelism).withMemoryPowOfTwo(memoryExponent).build());
			generator.generateBytes(passwordBytes, key);
			output.setBytes(key);
			return;
		}
		MessageDigest digest;
		try
		{
			digest = MessageDigest.getInstance(PacketIo.getDigestName(hash));
		}
		catch (GeneralSecurityException e)
		{
			throw new KeyException(e, 108, "Unsupported S2K hash algorithm " + hash + ".");
		}
		OutputSink data = new OutputSink();
		data.append(salt, type == 0 ? 0 : salt.length);
		data.append(passwordBytes, passwordBytes.length);
		long total = type == 3 ? Math.max((16L + (count & 15)) << ((count >> 4) + 6), data.length()) : data.length();
		// Each further hash context is preloaded with one more zero octet.
		for (int done = 0, preload = 0; done < key.length; preload++)
		{
			digest.update(new byte[preload]);
			for (long left = total; left > 0; left -= data.length())
			{
				digest.update(data.getBytes(), 0, (int)Math.min(left, data.length()));
			}
			byte[] hashed = digest.digest();
			int length = Math.min(hashed.length, key.length - done);
			System.arraycopy(hashed, 0, key, done, length);
			done += length;
		}
		output.setBytes(key);
	}

	@Override
	public String toString()
	{
		OutputSink text = new OutputSink();
		text.setString("Type: " + type + ", Hash: " + PacketIo.getHashAlgorithmName(hash) + ", Salt: ");
		PacketIo.appendHex(salt, salt.length, text);
		text.append(", Count: " + ((16 + (count & 15)) << ((count >> 4) + 6)));
		return text.getString();
	}
}
