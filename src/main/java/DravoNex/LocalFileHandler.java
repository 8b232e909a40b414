package DravoNex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// Files on the local disk; relative paths are taken under the configuration's base directory.
class LocalFileHandler implements FileHandler, FileService
{
	private final ConfigSource configSource;

	public LocalFileHandler(ConfigSource configSource)
	{
		this.configSource = configSource;
	}

	private File toFile(String path)
	{
		if (path.startsWith("file:"))
		{
			return new File(URI.create(path.replace('\\', '/')));
		}
		File file = new File(path);
		return file.isAbsolute() ? file : new File(configSource.getBaseDirectory(), path);
	}

	@Override
	public InputStream openInputStream(String path, String separator, boolean binary) throws IOException
	{
		return new FileInputStream(toFile(path));
	}

	@Override
	public OutputStream openOutputStream(String path, String separator, boolean binary) throws IOException
	{
		return new FileOutputStream(toFile(path));
	}

	@Override
	public String resolvePath(String path)
	{
		return toFile(path).getAbsolutePath();
	}

	@Override
	public long getLength(String path)
	{
		return toFile(path).length();
	}

	@Override
	public FileEntry[] listFiles(String root, String file, String pattern) throws IOException
	{
		File directory = new File(toFile(root), file);
		String[] names = directory.list(new WildcardFilenameFilter(pattern));
		if (names == null)
		{
			throw new IOException("Directory \"" + directory + "\" does not exist.");
		}
		FileEntry[] entries = new FileEntry[names.length];
		for (int index = 0; index < names.length; index++)
		{
			File found = new File(directory, names[index]);
			entries[index] = new FileEntry(names[index], found.length(), found.isDirectory(), found.lastModified());
		}
		return entries;
	}

	@Override
	public boolean checkAccess(String root, String file)
	{
		File found = new File(toFile(root), file);
		return found.exists() && found.canRead();
	}

	@Override
	public String readText(String root, String file) throws IOException
	{
		return new String(Files.readAllBytes(new File(toFile(root), file).toPath()), StandardCharsets.UTF_8);
	}

	@Override
	public String describe(String path)
	{
		return toFile(path).toPath().toAbsolutePath().toUri().toString();
	}
}
