package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import javax.net.ssl.SSLSocketFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmallClassesTest
{
	@TempDir
	Path dir;

	@Test
	void numberedFilesReadAsOneStream() throws Exception
	{
		Files.writeString(dir.resolve("part.00"), "abc");
		Files.writeString(dir.resolve("part.01"), "");
		Files.writeString(dir.resolve("part.02"), "defg");
		try (SequentialFileInputStream stream = new SequentialFileInputStream(dir + "/part.??"))
		{
			assertEquals("abcdefg", new String(stream.readAllBytes(), StandardCharsets.US_ASCII));
			assertEquals(3, stream.getFileIndex());
		}
		KeyException error = assertThrows(KeyException.class, () -> new SequentialFileInputStream(dir + "/none.txt"));
		assertEquals(4, error.getCode());
		assertEquals("File \"" + dir + "/none.txt\" does not exist.", error.getMessage());
		error = assertThrows(KeyException.class, () -> new SequentialFileInputStream(dir + "/none.??"));
		assertEquals("File \"" + dir + "/none.00\" does not exist.", error.getMessage());
	}

	@Test
	void filterListsMatchingFiles() throws Exception
	{
		for (String name : new String[] {"a.csv", "B.CSV", "b.txt", "ab.csv", "data.csv.bak"})
		{
			Files.writeString(dir.resolve(name), "x");
		}
		Files.createDirectory(dir.resolve("x.csv"));
		// expected: python3 fnmatch(name.lower(), pattern) over the regular files
		assertEquals(Arrays.asList("B.CSV", "a.csv", "ab.csv"), sorted(dir.toFile().list(new WildcardFilenameFilter("*.csv"))));
		assertEquals(Arrays.asList("B.CSV", "a.csv"), sorted(dir.toFile().list(new WildcardFilenameFilter("?.csv"))));
		assertEquals(5, dir.toFile().list(new WildcardFilenameFilter()).length);
	}

	@Test
	void wildcardRules()
	{
		assertTrue(WildcardMatcher.matches("aab", "*ab"));
		assertTrue(WildcardMatcher.matches("aXbYc", "a*b*c"));
		assertTrue(WildcardMatcher.matches("", "**"));
		assertFalse(WildcardMatcher.matches("ab", "a"));
		assertFalse(WildcardMatcher.matches("a", "a?"));
		assertFalse(WildcardMatcher.matches("abcb", "*c"));
	}

	private static java.util.List<String> sorted(String[] names)
	{
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	@Test
	void namedTextKeepsUtf8Bytes() throws Exception
	{
		NamedText text = new NamedText("n", "h\u00e9llo", "x");
		assertEquals(6, text.getLength());
		// python3: "héllo".encode().hex() == 68c3a96c6c6f
		assertArrayEquals(new byte[] {0x68, (byte)0xc3, (byte)0xa9, 0x6c, 0x6c, 0x6f}, text.getBytes(0, 6));
		assertArrayEquals(new byte[] {(byte)0xc3, (byte)0xa9}, text.getBytes(1, 2));
		assertEquals("h\u00e9llo", text.getText());
		NamedText copy = (NamedText)text.clone();
		assertNotSame(text, copy);
		assertEquals("n|h\u00e9llo|x", copy.getName() + "|" + copy.getText() + "|" + copy.getExtra());
	}

	@Test
	void sslFactoryMatchesItsConfig() throws Exception
	{
		SslFactoryHolder holder = new SslFactoryHolder();
		SslConfig config = new SslConfig();
		SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
		assertFalse(holder.matches(true, config));
		holder.setConfig(factory, true, config);
		assertTrue(holder.matches(true, config));
		assertFalse(holder.matches(false, config));
		assertFalse(holder.matches(true, new SslConfig()));
		assertSame(factory, holder.getSocketFactory());
	}

	@Test
	void messagesFollowDefaultLanguage()
	{
		Locale saved = Locale.getDefault();
		try
		{
			Locale.setDefault(Locale.JAPANESE);
			assertEquals("[abc]を浮動小数点数にキャストできません。", LocalizedMessages.format("Unable to cast [{0}] to a float.", "abc"));
			assertEquals("Not listed {0}", LocalizedMessages.format("Not listed {0}"));
			Locale.setDefault(Locale.ENGLISH);
			assertEquals("Unable to cast [abc] to a float.", LocalizedMessages.format("Unable to cast [{0}] to a float.", "abc"));
			QueryException error = LocalizedMessages.createError("cast", "Column '{0}' is {1}", "A", 2);
			assertEquals("cast", error.getErrorKey());
			assertEquals("Column 'A' is 2", error.getMessage());
		}
		finally
		{
			Locale.setDefault(saved);
		}
	}
}
