package DravoNex;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// Files behind http(s) URLs: GET reads, PUT writes, HEAD gives length and access.
class HttpFileHandler implements FileHandler, FileService
{
	private HttpURLConnection open(String url, String method) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		connection.setRequestMethod(method);
		return connection;
	}

	@Override
	public InputStream openInputStream(String path, String separator, boolean binary) throws IOException
	{
		return open(path, "GET").getInputStream();
	}

	@Override
	public OutputStream openOutputStream(String path, String separator, boolean binary) throws IOException
	{
		final HttpURLConnection connection = open(path, "PUT");
		connection.setDoOutput(true);
		return new FilterOutputStream(connection.getOutputStream())
		{
			@Override
			public void close() throws IOException
			{
				super.close();
				if (connection.getResponseCode() / 100 != 2)
				{
					throw new IOException("PUT " + path + " failed: HTTP " + connection.getResponseCode());
				}
			}
		};
	}

	@Override
	public String resolvePath(String path)
	{
		return path;
	}

	@Override
	public long getLength(String path) throws IOException
	{
		HttpURLConnection connection = open(path, "HEAD");
		// fails on an error status as a GET does (FileNotFoundException for 404)
		connection.getInputStream().close();
		return connection.getContentLengthLong();
	}

	@Override
	public FileEntry[] listFiles(String root, String file, String pattern) throws QueryException
	{
		throw new QueryException("file_service", "Listing files is not supported for " + root + ".");
	}

	@Override
	public boolean checkAccess(String root, String file) throws IOException
	{
		return open(new URL(new URL(root), file).toString(), "HEAD").getResponseCode() / 100 == 2;
	}

	@Override
	public String readText(String root, String file) throws IOException
	{
		try (InputStream stream = open(new URL(new URL(root), file).toString(), "GET").getInputStream())
		{
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Override
	public String describe(String path)
	{
		return path;
	}
}
