package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Expected values come from gpg 2.2, openssl 3, python's hashlib/cryptography and RFC 6070 / RFC 7914.
class CryptoPacketTest
{
	@TempDir
	static Path home;
	static final HexFormat HEX = HexFormat.of();

	static byte[] gpg(String... arguments) throws Exception
	{
		String[] command = new String[arguments.length + 5];
		System.arraycopy(new String[] { "gpg", "--batch", "--yes", "--pinentry-mode", "loopback" }, 0, command, 0, 5);
		System.arraycopy(arguments, 0, command, 5, arguments.length);
		ProcessBuilder builder = new ProcessBuilder(command).directory(home.toFile()).redirectErrorStream(true);
		builder.environment().put("GNUPGHOME", home.toString());
		Process process = builder.start();
		byte[] output = process.getInputStream().readAllBytes();
		process.waitFor();
		return output;
	}

	static String text(String... arguments) throws Exception
	{
		return new String(gpg(arguments), StandardCharsets.UTF_8);
	}

	@BeforeAll
	static void makeKeys() throws Exception
	{
		gpg("--passphrase", "", "--quick-gen-key", "T <t@x>", "dsa1024", "sign", "never");
		String fingerprint = text("--with-colons", "-k").split("\nfpr:+")[1].substring(0, 40);
		for (String key : new String[] { "rsa1024 sign", "elg1024 encr", "ed25519 sign", "cv25519 encr", "nistp256 encr" })
		{
			gpg("--passphrase", "", "--quick-add-key", fingerprint, key.split(" ")[0], key.split(" ")[1], "never");
		}
		Files.writeString(home.resolve("m.txt"), "hello\n");
	}

	@AfterAll
	static void stopAgent() throws Exception
	{
		ProcessBuilder builder = new ProcessBuilder("gpgconf", "--kill", "gpg-agent");
		builder.environment().put("GNUPGHOME", home.toString());
		builder.start().waitFor();
	}

	// The "keyid ... version ..." lines gpg --list-packets prints for a one-pass signature packet.
	static String describe(OnePassSignaturePacket packet)
	{
		return "keyid " + HEX.withUpperCase().formatHex(packet.getKeyId()) + "\n\tversion " + packet.getVersion() + ", sigclass 0x"
			+ String.format("%02x", packet.getSignatureType()) + ", digest " + packet.getHashAlgorithm() + ", pubkey "
			+ packet.getPublicKeyAlgorithm() + ", last=" + (packet.isNested() ? 0 : 1);
	}

	// The 25519 subkey of the algorithm, as gpg's -u or -r take it.
	static String subkey(int algorithm) throws Exception
	{
		return text("--with-colons", "-k").split("\nsub:u:255:" + algorithm + ":")[1].substring(0, 16) + "!";
	}

	@Test
	void onePassSignature() throws Exception
	{
		gpg("-z", "0", "-u", subkey(22), "-o", "s.gpg", "--sign", "m.txt");
		OnePassSignaturePacket signed = new OnePassSignaturePacket();
		signed.parse(Files.readAllBytes(home.resolve("s.gpg")), 0);
		assertTrue(text("--list-packets", "s.gpg").contains(describe(signed)), describe(signed));
		assertEquals(22, signed.getPublicKeyAlgorithm());

		OnePassSignaturePacket built = new OnePassSignaturePacket();
		built.setHashAlgorithm(8);
		built.setKeyId(signed.getKeyId(), 8);
		Files.write(home.resolve("o.gpg"), built.toByteArray());
		String keyId = HEX.withUpperCase().formatHex(signed.getKeyId());
		assertTrue(text("--list-packets", "o.gpg").contains("keyid " + keyId + "\n\tversion 3, sigclass 0x00, digest 8, pubkey 1, last=1"));
		assertTrue(built.toString().contains("Version: 3") && built.toString().contains("KeyId: " + keyId), built.toString());

		// First packet of RFC 9580's "Sample Inline-Signed Message": type 1, SHA512, Ed25519, 32-octet salt, fingerprint, last
		byte[] version6 = HEX.parseHex("c44606010a1b2076495f50218890f7f5e2ee3c1822514f70500f551d86e5c921e404e34a53fbac"
			+ "cb186c4f0609a697e4d52dfa6c722b0c1f1e27c18a56708f6525ec27bad9acc9" + "01");
		OnePassSignaturePacket parsed = new OnePassSignaturePacket();
		assertEquals(72, parsed.parse(version6, 0));
		assertEquals("6 1 10 27 32 false", parsed.getVersion() + " " + parsed.getSignatureType() + " " + parsed.getHashAlgorithm() + " "
			+ parsed.getPublicKeyAlgorithm() + " " + parsed.getSalt().length + " " + parsed.isNested());
		parsed.setSignatureType(0);
		parsed.setSignatureType(1);
		assertArrayEquals(version6, parsed.toByteArray());
		version6[6] = 16;
		assertEquals(105, assertThrows(KeyException.class, () -> new OnePassSignaturePacket().parse(version6, 0)).getCode());
	}

	static String sessionKey(String file) throws Exception
	{
		return text("--passphrase", "password", "--show-session-key", "-d", file).split("session key: '9:")[1].substring(0, 64);
	}

	@Test
	void symmetricKeyEncryptedSessionKey() throws Exception
	{
		gpg("--passphrase", "password", "--s2k-digest-algo", "SHA256", "--cipher-algo", "AES256", "-o", "c.gpg", "-c", "m.txt");
		SymmetricKeyEncryptedPacket plain = new SymmetricKeyEncryptedPacket();
		plain.parse(Files.readAllBytes(home.resolve("c.gpg")), 0);
		OutputSink key = new OutputSink();
		plain.decryptSessionKey("password", key);
		assertEquals(sessionKey("c.gpg"), HEX.withUpperCase().formatHex(key.getBytes()));

		gpg("--passphrase", "password", "--trust-model", "always", "--symmetric", "--encrypt", "-r", subkey(18), "-o", "e.gpg", "m.txt");
		byte[] message = Files.readAllBytes(home.resolve("e.gpg"));
		SymmetricKeyEncryptedPacket wrapped = new SymmetricKeyEncryptedPacket();
		wrapped.parse(message, (message[1] & 0xFF) + 2);
		wrapped.decryptSessionKey("password", key);
		assertEquals(sessionKey("e.gpg"), HEX.withUpperCase().formatHex(key.getBytes()));
		assertEquals(9, wrapped.getSymmetricAlgorithm());

		SymmetricKeyEncryptedPacket built = new SymmetricKeyEncryptedPacket();
		built.setSymmetricAlgorithm((byte)7);
		built.decryptSessionKey("pw", key);
		Files.write(home.resolve("k.gpg"), built.toByteArray());
		assertTrue(text("--list-packets", "k.gpg").contains("symkey enc packet: version 4, cipher 7, aead 0,s2k 3, hash 8"));

		// Version 6 packets (AES-128 with OCB, then GCM) and their session keys, made with python's cryptography
		String[] samples = {
			"c33f061d07020b03086ef5702919b8d5d81049f53d914da77682f345d1926409c5bc74fa9750fc4a4caa31c06360e0135a7f754eccb732722eb7b2af5af98e4d05",
			"60f702aedf5cb4dfdac1cbf8a387d62d",
			"c33c061a07030b0308c7a8730ca471b4a8102abc5d2208d68a861378a40de7b0ff62fc78b5eba9555805ced57aa6738e3cf5408d21e1166dfe562b68e927",
			"b8dae5409a862da4ae4f3f066a100b99" };
		for (int index = 0; index < 4; index += 2)
		{
			SymmetricKeyEncryptedPacket aead = new SymmetricKeyEncryptedPacket();
			aead.parse(HEX.parseHex(samples[index]), 0);
			aead.decryptSessionKey("password", key);
			assertEquals(samples[index + 1], HEX.formatHex(key.getBytes()));
			assertEquals(samples[index], HEX.formatHex(aead.toByteArray()));
			assertEquals(130, assertThrows(KeyException.class, () -> aead.decryptSessionKey("wrong", new OutputSink())).getCode());
		}
		// The first sample's fields as a version 5 packet, which has no count and S2K-length octets
		SymmetricKeyEncryptedPacket version5 = new SymmetricKeyEncryptedPacket();
		version5.parse(HEX.parseHex("c33d050702" + samples[0].substring(14)), 0);
		assertEquals("7 2 bc74fa9750fc4a4caa31c06360e0135a", version5.getSymmetricAlgorithm() + " " + version5.getAeadAlgorithm() + " " + HEX.formatHex(version5.getEncryptedSessionKey()));
		// cut short: the header's length runs past the data
		assertEquals(105, assertThrows(KeyException.class, () -> new SymmetricKeyEncryptedPacket().parse(HEX.parseHex(samples[0].substring(0, 120)), 0)).getCode());
	}

	@Test
	void featuresSubpacket()
	{
		FeaturesSubpacket features = new FeaturesSubpacket();
		features.setData(new byte[] { 9 });
		assertTrue(features.toString().endsWith("Features: [v1 SEIPD] [v2 SEIPD]"), features.toString());
	}

	static byte[] mpi(ByteBuffer buffer)
	{
		byte[] value = new byte[((buffer.getShort() & 0xFFFF) + 7) / 8];
		buffer.get(value);
		return value;
	}

	@Test
	void keyGrip() throws Exception
	{
		String[] grips = text("--with-colons", "--with-keygrip", "-k").split("\ngrp:+");
		byte[] export = gpg("--export");
		int found = 0;
		// gpg exports old-format headers: tag in bits 2-5, 1/2/4 length octets
		for (int offset = 0; offset < export.length;)
		{
			int header = export[offset] & 0xFF;
			int lengthOctets = 1 << (header & 3);
			ByteBuffer buffer = ByteBuffer.wrap(export, offset + 1, lengthOctets);
			int length = lengthOctets == 1 ? buffer.get() & 0xFF : lengthOctets == 2 ? buffer.getShort() & 0xFFFF : buffer.getInt();
			int tag = (header >> 2) & 15;
			buffer = ByteBuffer.wrap(export, offset + 1 + lengthOctets + 5, length - 5);
			offset += 1 + lengthOctets + length;
			if (tag != 6 && tag != 14)
			{
				continue;
			}
			int algorithm = buffer.get();
			Object key;
			if (algorithm == 1)
			{
				key = new RawKeyData(mpi(buffer));
			}
			else if (algorithm == 17)
			{
				key = new DsaPublicKey(mpi(buffer), mpi(buffer), mpi(buffer), mpi(buffer));
			}
			else if (algorithm == 16)
			{
				key = new ElGamalPublicKey(mpi(buffer), mpi(buffer), mpi(buffer));
			}
			else
			{
				byte[] oid = new byte[buffer.get() + 2];
				buffer.get(oid, 2, oid.length - 2);
				oid[0] = 6;
				oid[1] = (byte)(oid.length - 2);
				key = new PgpPublicKey(ASN1ObjectIdentifier.getInstance(oid).getId(), mpi(buffer));
			}
			OutputSink grip = new OutputSink();
			KeyGripWriter.writeKeyGrip(key, grip);
			found++;
			assertEquals(grips[found].substring(0, 40), grip.getString(), "key " + found + ", algorithm " + algorithm);
		}
		assertEquals(6, found);

		CryptoConfig.fipsMode = true;
		try
		{
			ElGamalPublicKey elGamal = new ElGamalPublicKey(new byte[] { 23 }, new byte[] { 5 }, new byte[] { 8 });
			assertEquals(109, assertThrows(KeyException.class, () -> KeyGripWriter.writeKeyGrip(elGamal, new OutputSink())).getCode());
		}
		finally
		{
			CryptoConfig.fipsMode = false;
		}
		assertEquals(109, assertThrows(KeyException.class, () -> KeyGripWriter.writeKeyGrip("key", new OutputSink())).getCode());
	}

	@Test
	void sha512Trunc256() throws Exception
	{
		Sha512Trunc256Digest digest = new Sha512Trunc256Digest();
		digest.update("abc".getBytes(), 0, 3);
		assertEquals("53048e2681941ef99b2e29b76b4c7dabe4c2d0c634fc6d46e0e2f13107e7af23", HEX.formatHex(digest.digest()));
		// 200 octets "a" span two blocks; a clone taken after 150 finishes alike
		byte[] data = "a".repeat(200).getBytes();
		digest.update(data, 0, 150);
		Sha512Trunc256Digest copy = (Sha512Trunc256Digest)digest.clone();
		digest.update(data, 150, 50);
		copy.update(data, 150, 50);
		assertEquals("19b1e37317d7fd3d7651f397005e31f154ef4912d1345743d2d5889aaca28996", HEX.formatHex(digest.digest()));
		assertEquals("19b1e37317d7fd3d7651f397005e31f154ef4912d1345743d2d5889aaca28996", HEX.formatHex(copy.digest()));
	}

	@Test
	void pbkdf2() throws Exception
	{
		byte[] password = "password".getBytes();
		byte[] output = new HmacDigest("salt".getBytes(), password, 0, password.length, 4096, 20, 20).getOutput();
		assertEquals("4b007901b765489abead49d926f721d065a429c1", HEX.formatHex(output, 0, 20));
		byte[] passwd = "passwd".getBytes();
		output = new HmacDigest("salt".getBytes(), passwd, 0, passwd.length, 1, 64, 32).getOutput();
		assertEquals("55ac046e56e3089fec1691c22544b605f94185216dde0465e68b9d57c20dacbc49ca9cccf179b645991664b39d77ef317c71b845b1e30bd509112041d3a19783",
			HEX.formatHex(output));
		assertThrows(EncodingException.class, () -> new HmacDigest(passwd, passwd, 0, 6, 1, 16, 16));
	}
}
