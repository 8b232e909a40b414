package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncryptedContentParserTest
{
	@TempDir
	static Path dir;

	static byte[] openssl(String... arguments) throws Exception
	{
		String[] command = new String[arguments.length + 1];
		command[0] = "openssl";
		System.arraycopy(arguments, 0, command, 1, arguments.length);
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		byte[] output = process.getInputStream().readAllBytes();
		assertEquals(0, process.waitFor());
		return output;
	}

	@BeforeAll
	static void makeFiles() throws Exception
	{
		openssl("req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "k.pem", "-out", "c.pem", "-subj", "/CN=test", "-days", "1");
		openssl("pkcs12", "-export", "-in", "c.pem", "-inkey", "k.pem", "-passout", "pass:pw", "-certpbe", "NONE", "-name", "mykey", "-out", "a.p12");
		openssl("pkcs12", "-export", "-in", "c.pem", "-inkey", "k.pem", "-passout", "pass:pw", "-certpbe", "NONE", "-keypbe", "NONE", "-name", "mykey", "-out", "b.p12");
	}

	// start of the SafeBag whose bagId is 1.2.840.113549.1.12.10.1.<type> (header 30 82 LL LL)
	static int findBag(byte[] file, int type)
	{
		byte[] oid = { 6, 11, 0x2a, (byte)0x86, 0x48, (byte)0x86, (byte)0xf7, 13, 1, 12, 10, 1, (byte)type };
		for (int i = 4; i + oid.length <= file.length; i++)
		{
			if (Arrays.equals(oid, Arrays.copyOfRange(file, i, i + oid.length)) && file[i - 4] == 0x30 && file[i - 3] == (byte)0x82)
				return i - 4;
		}
		return fail("no bag " + type);
	}

	static EncryptedContentParser parse(byte[] file, int type, String oid)
	{
		int start = findBag(file, type);
		int end = start + 4 + ((file[start + 2] & 0xFF) << 8 | file[start + 3] & 0xFF);
		EncryptedContentParser parser = new EncryptedContentParser();
		assertEquals(end, parser.decode(file, start));
		assertEquals(oid, parser.bagId.oid);
		assertTrue(parser.bagAttributes.isPresent());
		EncodingBuffer buffer = new EncodingBuffer();
		parser.encode(buffer);
		assertArrayEquals(Arrays.copyOfRange(file, start, end), buffer.toByteArray());
		return parser;
	}

	@Test
	void decodesSafeBags() throws Exception
	{
		byte[] shrouded = Files.readAllBytes(dir.resolve("a.p12"));
		byte[] plain = Files.readAllBytes(dir.resolve("b.p12"));
		CertBag certificate = (CertBag)parse(shrouded, 3, "1.2.840.113549.1.12.10.1.3").bagValue.inner;
		assertArrayEquals(openssl("x509", "-in", "c.pem", "-outform", "DER"), certificate.getCertificate());
		ShroudedKeyBag key = (ShroudedKeyBag)parse(shrouded, 2, "1.2.840.113549.1.12.10.1.2").bagValue.inner;
		assertEquals("1.2.840.113549.1.5.13", key.getAlgorithm());
		KeyBag plainKey = (KeyBag)parse(plain, 1, "1.2.840.113549.1.12.10.1.1").bagValue.inner;
		assertArrayEquals(openssl("pkcs8", "-topk8", "-nocrypt", "-in", "k.pem", "-outform", "DER"), plainKey.getEncoded());
	}

	@Test
	void refusesUnknownAndBrokenBags() throws Exception
	{
		byte[] file = Files.readAllBytes(dir.resolve("a.p12"));
		int start = findBag(file, 3);
		byte[] bag = Arrays.copyOfRange(file, start, start + 4 + ((file[start + 2] & 0xFF) << 8 | file[start + 3] & 0xFF));
		// the content under [0] is not a SEQUENCE: the parse stops there
		byte[] broken = bag.clone();
		broken[21] = 0x31;
		EncryptedContentParser brokenParser = new EncryptedContentParser();
		assertNotEquals(broken.length, brokenParser.decode(broken, 0));
		assertFalse(brokenParser.bagValue.valid);
		// secretBag (.5) is not one this parser knows
		bag[16] = 5;
		KeyException unknown = assertThrows(KeyException.class, () -> new EncryptedContentParser().decode(bag, 0));
		assertEquals(224, unknown.getCode());
		assertEquals("Unrecognized Content-Type object identifier 1.2.840.113549.1.12.10.1.5", unknown.getMessage());
		// cut short: the length runs past the data
		assertThrows(KeyException.class, () -> new EncryptedContentParser().decode(Arrays.copyOf(bag, bag.length - 1), 0));
		// another tag at the offset: not this structure
		EncryptedContentParser parser = new EncryptedContentParser();
		assertEquals(4, parser.decode(bag, 4));
		assertFalse(parser.valid);
		// BER indefinite lengths (as openssl asn1parse reads them): a keyBag holding INTEGER 5 and SEQUENCE { INTEGER 7 }
		byte[] indefinite = java.util.HexFormat.of().parseHex("3080060b2a864886f70d010c0a0101a080308002010530800201070000000000000000");
		assertEquals(35, parser.decode(indefinite, 0));
		assertArrayEquals(Arrays.copyOfRange(indefinite, 17, 31), parser.bagValue.inner.getEncoded());
	}
}
