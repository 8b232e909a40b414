package DravoNex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

interface FileService
{
	InputStream openInputStream(String path, String separator, boolean binary) throws IOException, QueryException;

	OutputStream openOutputStream(String path, String separator, boolean binary) throws IOException, QueryException;

	String resolvePath(String path) throws IOException, QueryException;

	long getLength(String path) throws IOException, QueryException;

	FileEntry[] listFiles(String root, String file, String pattern) throws IOException, QueryException;

	boolean checkAccess(String root, String file) throws IOException, QueryException;

	String readText(String root, String file) throws IOException, QueryException;

	String describe(String path) throws IOException, QueryException;
}
