package DravoNex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

interface FileHandler
{
	InputStream openInputStream(String path, String separator, boolean binary) throws IOException, QueryException;

	OutputStream openOutputStream(String path, String separator, boolean binary) throws IOException, QueryException;

	String resolvePath(String path) throws IOException, QueryException;

	long getLength(String path) throws IOException, QueryException;
}
