package DravoNex;

import java.io.IOException;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.engines.CAST5Engine;
import org.bouncycastle.crypto.engines.CamelliaEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.TwofishEngine;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.modes.AEADCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.EAXBlockCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.OCBBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.util.DigestFactory;

// OpenPGP helpers: algorithm tables, hex text, ciphers, key derivation, digest writers.
class PacketIo
{
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	// Internal hash codes of createDigestWriter and deriveKey.
	private static final String[] INTERNAL_HASHES = { null, "MD5", "SHA-1", "SHA-256", "SHA-384", "SHA-512" };

	public static String getErrorMessage(int code)
	{
		switch (code)
		{
			case 114:
				return "Key ID or 32-octet fingerprint missing.";
			case 130:
				return "Cannot decrypt the session key.";
			default:
				return "Error " + code;
		}
	}

	public static void appendHex(byte[] data, int length, OutputSink text)
	{
		for (int index = 0; index < length; index++)
		{
			text.append(HEX_DIGITS[(data[index] >> 4) & 15]);
			text.append(HEX_DIGITS[data[index] & 15]);
		}
	}

	public static int getSaltSize(int hashAlgorithm)
	{
		switch (hashAlgorithm)
		{
			case 8:
			case 11:
			case 12:
				return 16;
			case 9:
				return 24;
			case 10:
			case 14:
				return 32;
			default:
				throw new KeyException(108, "No salt size for hash algorithm " + hashAlgorithm + ".");
		}
	}

	public static void generateNonce(OutputSink sink, int length)
	{
		sink.setBytes(RandomUtil.nextBytes(length));
	}

	public static String getSignatureTypeName(int type)
	{
		switch (type)
		{
			case 0x00: return "Binary document";
			case 0x01: return "Text document";
			case 0x02: return "Standalone";
			case 0x10: return "Generic certification";
			case 0x11: return "Persona certification";
			case 0x12: return "Casual certification";
			case 0x13: return "Positive certification";
			case 0x18: return "Subkey Binding";
			case 0x19: return "Primary Key Binding";
			case 0x1F: return "Direct Key";
			case 0x20: return "Key Revocation";
			case 0x28: return "Subkey Revocation";
			case 0x30: return "Certification Revocation";
			case 0x40: return "Timestamp";
			case 0x50: return "Third-Party Confirmation";
			default: return "Unknown " + type;
		}
	}

	public static String getHashAlgorithmName(int algorithm)
	{
		switch (algorithm)
		{
			case 1: return "MD5";
			case 2: return "SHA1";
			case 3: return "RIPEMD160";
			case 8: return "SHA256";
			case 9: return "SHA384";
			case 10: return "SHA512";
			case 11: return "SHA224";
			case 12: return "SHA3-256";
			case 14: return "SHA3-512";
			default: return "Unknown " + algorithm;
		}
	}

	// The JCA name of an OpenPGP hash algorithm ("SHA256" -> "SHA-256").
	static String getDigestName(int algorithm)
	{
		String name = getHashAlgorithmName(algorithm);
		return name.matches("SHA\\d+") ? "SHA-" + name.substring(3) : name;
	}

	public static String getPublicKeyAlgorithmName(int algorithm)
	{
		switch (algorithm)
		{
			case 1:
			case 2:
			case 3: return "RSA";
			case 16: return "ElGamal";
			case 17: return "DSA";
			case 18: return "ECDH";
			case 19: return "ECDSA";
			case 22: return "EdDSALegacy";
			case 25: return "X25519";
			case 26: return "X448";
			case 27: return "Ed25519";
			case 28: return "Ed448";
			default: return "Unknown " + algorithm;
		}
	}

	public static String getSymmetricAlgorithmName(int algorithm)
	{
		switch (algorithm)
		{
			case 0: return "Plaintext";
			case 1: return "IDEA";
			case 2: return "TripleDES";
			case 3: return "CAST5";
			case 4: return "Blowfish";
			case 7: return "AES-128";
			case 8: return "AES-192";
			case 9: return "AES-256";
			case 10: return "Twofish";
			case 11: return "Camellia-128";
			case 12: return "Camellia-192";
			case 13: return "Camellia-256";
			default: return "Unknown " + algorithm;
		}
	}

	public static String getAeadAlgorithmName(int algorithm)
	{
		switch (algorithm)
		{
			case 1: return "EAX";
			case 2: return "OCB";
			case 3: return "GCM";
			default: return "Unknown " + algorithm;
		}
	}

	// Key size in bits.
	public static int getKeySize(int algorithm)
	{
		switch (algorithm)
		{
			case 3:
			case 4:
			case 7:
			case 11:
				return 128;
			case 2:
			case 8:
			case 12:
				return 192;
			case 9:
			case 10:
			case 13:
				return 256;
			default:
				throw new KeyException(108, "Unsupported symmetric algorithm " + algorithm + ".");
		}
	}

	// Block size in bits.
	public static int getBlockSize(int algorithm)
	{
		return algorithm >= 2 && algorithm <= 4 ? 64 : 128;
	}

	public static int getNonceLength(int aeadAlgorithm)
	{
		switch (aeadAlgorithm)
		{
			case 1:
				return 16;
			case 2:
				return 15;
			case 3:
				return 12;
			default:
				throw new KeyException(108, "Unsupported AEAD algorithm " + aeadAlgorithm + ".");
		}
	}

	public static int getTagLength(int aeadAlgorithm)
	{
		return 16;
	}

	// HKDF (RFC 5869); an empty salt means no salt.
	public static byte[] deriveKey(int hash, byte[] info, byte[] salt, byte[] secret, int length)
	{
		Digest digest;
		switch (hash)
		{
			case 2:
				digest = DigestFactory.createSHA1();
				break;
			case 3:
				digest = DigestFactory.createSHA256();
				break;
			case 4:
				digest = DigestFactory.createSHA384();
				break;
			case 5:
				digest = DigestFactory.createSHA512();
				break;
			default:
				throw new KeyException(108, "Unsupported KDF hash " + hash + ".");
		}
		HKDFBytesGenerator generator = new HKDFBytesGenerator(digest);
		generator.init(new HKDFParameters(secret, salt.length == 0 ? null : salt, info));
		byte[] key = new byte[length];
		generator.generateBytes(key, 0, length);
		return key;
	}

	private static BlockCipher createEngine(int algorithm)
	{
		switch (algorithm)
		{
			case 2: return new DESedeEngine();
			case 3: return new CAST5Engine();
			case 4: return new BlowfishEngine();
			case 7:
			case 8:
			case 9: return AESEngine.newInstance();
			case 10: return new TwofishEngine();
			case 11:
			case 12:
			case 13: return new CamelliaEngine();
			default: throw new KeyException(108, "Unsupported symmetric algorithm " + algorithm + ".");
		}
	}

	// Mode 4 = CFB with full-block feedback, padding 1 = none.
	public static CipherEngine createCipher(int algorithm, byte[] key, byte[] iv, boolean decrypt, int mode, int padding)
	{
		if (mode != 4 || padding != 1)
		{
			throw new KeyException(108, "Unsupported cipher mode " + mode + " or padding " + padding + ".");
		}
		CFBBlockCipher cipher = new CFBBlockCipher(createEngine(algorithm), getBlockSize(algorithm));
		cipher.init(!decrypt, new ParametersWithIV(new KeyParameter(key), iv));
		return new CipherEngine(cipher, null);
	}

	public static CipherEngine createAeadCipher(int algorithm, int aeadAlgorithm, byte[] key, byte[] nonce, byte[] associatedData, int tagLength, boolean decrypt)
	{
		AEADCipher cipher;
		switch (aeadAlgorithm)
		{
			case 1:
				cipher = new EAXBlockCipher(createEngine(algorithm));
				break;
			case 2:
				cipher = new OCBBlockCipher(createEngine(algorithm), createEngine(algorithm));
				break;
			case 3:
				cipher = GCMBlockCipher.newInstance(createEngine(algorithm));
				break;
			default:
				throw new KeyException(108, "Unsupported AEAD algorithm " + aeadAlgorithm + ".");
		}
		cipher.init(!decrypt, new AEADParameters(new KeyParameter(key), tagLength * 8, nonce, associatedData));
		return new CipherEngine(null, cipher);
	}

	// A writer that hashes what it is given (internal hash code: 1 MD5, 2 SHA-1, 3 SHA-256, 4 SHA-384, 5 SHA-512).
	static PacketWriter createDigestWriter(int hash)
	{
		try
		{
			return new PacketWriter(new DigestOutputStream(OutputStream.nullOutputStream(), MessageDigest.getInstance(INTERNAL_HASHES[hash])));
		}
		catch (GeneralSecurityException e)
		{
			throw new KeyException(e);
		}
	}

	static void writeBytes(PacketWriter writer, byte[] data, int offset, int length)
	{
		try
		{
			writer.write(data, offset, length);
		}
		catch (IOException e)
		{
			throw new KeyException(e);
		}
	}

	static void writeBytes(PacketWriter writer, byte[] data, int length)
	{
		writeBytes(writer, data, 0, length);
	}

	// Finishes the writer's digest into the sink.
	static void finishDigest(PacketWriter writer, OutputSink sink)
	{
		sink.setBytes(writer.getDigest().digest());
	}
}
