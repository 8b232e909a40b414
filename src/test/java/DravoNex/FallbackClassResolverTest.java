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
	static URL compile(Path dir, String pkg, String name) throws Exception
	{
		Path source = Files.createDirectories(dir.resolve(pkg)).resolve(name + ".java");
		Files.writeString(source, "package " + pkg + "; public class " + name + " {}");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.toString()));
		return dir.toUri().toURL();
	}

	@Test
	void resolvesThroughTheClassSourceThenTheBase(@TempDir Path temp) throws Exception
	{
		URLClassLoader extra = new URLClassLoader(new URL[] { compile(temp.resolve("a"), "x", "Plugin") });
		URL registered = compile(temp.resolve("b"), "y", "P");
		BaseClassResolver base = new BaseClassResolver();
		base.register("y.P", temp.resolve("b").toString(), "1");
		FallbackClassResolver resolver = new FallbackClassResolver(base, new ClassSource(extra));
		assertSame(extra, resolver.resolve("[x.Plugin]", 0).type.getClassLoader());
		assertEquals(registered, ((URLClassLoader)resolver.resolve("y.P", 0).type.getClassLoader()).getURLs()[0]);
		assertThrows(QueryException.class, () -> resolver.resolve("z.Missing", 0));
	}
}
