package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileServiceRouterTest
{
	@TempDir
	Path dir;

	private static String read(InputStream stream) throws Exception
	{
		try (stream)
		{
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void localFiles() throws Exception
	{
		Path sub = Files.createDirectories(dir.resolve("sub"));
		Files.writeString(sub.resolve("a.csv"), "1,2\n");
		Files.writeString(sub.resolve("B.CSV"), "3");
		Files.writeString(sub.resolve("c.txt"), "4");
		Files.createDirectory(sub.resolve("d.csv"));
		FileServiceRouter router = new FileServiceRouter(new ConfigSource(dir.toString()));
		String[] names = Arrays.stream(router.listFiles(dir.toString(), "sub", "*.csv")).map(entry -> entry.name).sorted().toArray(String[]::new);
		assertArrayEquals(new String[] {"B.CSV", "a.csv"}, names);
		assertEquals("1,2\n", read(router.openInputStream(sub.resolve("a.csv").toUri().toString(), ",", true)));
		assertEquals("1,2\n", read(router.openInputStream("sub/a.csv", ",", true)));
		try (OutputStream out = router.openOutputStream("sub/new.txt", ",", true))
		{
			out.write("h\u00e9".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("h\u00e9", router.readText(dir.toString(), "sub/new.txt"));
		assertEquals(3, router.getLength("sub/new.txt"));
		assertEquals(sub.resolve("new.txt").toString(), router.resolvePath("sub/new.txt"));
		assertEquals(sub.resolve("new.txt").toUri().toString(), router.describe("sub/new.txt"));
		assertTrue(router.checkAccess(dir.toString(), "sub/new.txt"));
		assertFalse(router.checkAccess(dir.toString(), "sub/none.txt"));
	}

	@Test
	void httpFiles() throws Exception
	{
		byte[] body = "{\"Name\":\"C\"}".getBytes(StandardCharsets.UTF_8);
		StringBuilder received = new StringBuilder();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/accountright/", exchange ->
		{
			received.append(exchange.getRequestMethod()).append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			boolean found = exchange.getRequestURI().getPath().endsWith("/file");
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			exchange.sendResponseHeaders(found ? 200 : 404, exchange.getRequestMethod().equals("GET") ? body.length : -1);
			if (exchange.getRequestMethod().equals("GET"))
			{
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		try
		{
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/accountright/";
			FileServiceRouter router = new FileServiceRouter(new ConfigSource(dir.toString()));
			assertEquals("{\"Name\":\"C\"}", read(router.openInputStream(base + "file", "", true)));
			assertEquals(body.length, router.getLength(base + "file"));
			assertThrows(FileNotFoundException.class, () -> router.getLength(base + "other"));
			assertEquals("{\"Name\":\"C\"}", router.readText(base, "file"));
			assertTrue(router.checkAccess(base, "file"));
			assertFalse(router.checkAccess(base, "other"));
			try (OutputStream out = router.openOutputStream(base + "file", "", true))
			{
				out.write("new".getBytes(StandardCharsets.UTF_8));
			}
			assertTrue(received.toString().endsWith("PUTnew"));
			assertEquals("file_service", assertThrows(QueryException.class, () -> router.listFiles(base, "", "*")).getErrorKey());
		}
		finally
		{
			server.stop(0);
		}
	}
}
