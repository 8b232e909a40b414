package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FallbackClassResolverTest
{
	static Path compile(Path dir, String pkg, String name) throws Exception
	{
		Path source = Files.createDirectories(dir.resolve(pkg)).resolve(name + ".java");
		Files.writeString(source, "package " + pkg + "; public class " + name + " {}");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.toString()));
		return dir;
	}

	@Test
	void resolvesThroughTheClassSourceThenTheBase(@TempDir Path temp) throws Exception
	{
		Path extra = compile(temp.resolve("extra"), "x", "Plugin");
		Path registered = compile(temp.resolve("registered"), "y", "P");
		BaseClassResolver base = new BaseClassResolver();
		base.register("y.P", registered.toString(), "1");
		FallbackClassResolver resolver = new FallbackClassResolver(base, new ClassSource(new URLClassLoader(new URL[] { extra.toUri().toURL() })));

		Class<?> plugin = resolver.resolve("[x.Plugin]", 0).type;
		assertEquals("x.Plugin", plugin.getName());
		assertInstanceOf(URLClassLoader.class, plugin.getClassLoader());
		assertEquals(registered.toUri().toURL(), ((URLClassLoader)resolver.resolve("y.P", 0).type.getClassLoader()).getURLs()[0]);
		assertSame(String.class, resolver.resolve("java.lang.String", 0).type);
		assertThrows(QueryException.class, () -> resolver.resolve("z.Missing", 0));
	}
}
