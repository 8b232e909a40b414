package DravoNex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extends <code>InputStream</code> class to implement sequential input file functionality.
 */
class SequentialFileInputStream extends InputStream
{
	private InputStream stream;
	private String fileName = "";
	private boolean isNumbered = false;
	private int fileIndex = 0;


	/**
	 * Creates new instance of <code>SequentialFileInputStream</code> based on host file path.
	 *
	 * @param fileName			Full path to source file.
	 * @throws KeyException Thrown if the source file can not be opened.
	 */
	public SequentialFileInputStream(final String fileName)
	throws KeyException
	{
		this.fileName = fileName;

		// open file with initial name check.
		openFile(fileName);
	}

	// open file for reading (sequentially).
	private void openFile(final String fileName)
	throws KeyException
	{
		// need to close old stream, if it is still open.
		try
		{
			if (stream != null)
			{
				stream.close();
			}
		}
		catch (IOException e)
		{
			throw new KeyException(304, "Error closing file \"" + fileName + "\".");
		}

		String actualFileName = fileName;
		// check if we need to get next file.
		if (fileName.indexOf("?") > 0)
		{
			isNumbered = true;
			int pos = fileName.indexOf("?");
			// get number of question marks.
			int nLen = 0;
			while (pos < fileName.length() && fileName.charAt(pos) == '?')
			{
				nLen++;
				pos++;
			}

			String fileIndexString = fileIndex + "";
			// prefix 0's.
			while (nLen > fileIndexString.length())
			{
				fileIndexString = "0" + fileIndexString;
			}

			actualFileName = fileName.substring(0, fileName.indexOf("?")) + fileIndexString + fileName.substring(fileName.indexOf("?") + nLen);

			fileIndex++;
		}

		final File f = new File(actualFileName);
		final boolean bFileExists = f.exists();

		// a numbered pattern's first file has made the index 1 already
		if (fileIndex <= 1 && !bFileExists)
		{
			// unable to find it, and it is the first file, need to throw exception.
			throw new KeyException(4, "File \"" + actualFileName + "\" does not exist.");
		}

		try
		{
			stream = new BufferedInputStream(new FileInputStream(actualFileName));
		}
		catch (IOException e)
		{
			if (fileIndex > 1)
			{
				// not first file, can return.
				stream = null;
				isNumbered = false;
				fileIndex--;
			}
			else
			{
				throw new KeyException(4, "Cannot open file \"" + actualFileName + "\" for reading.");
			}
		}
	}

	// Overridden methods.

	/**
	 * Reads the next byte, switching to the next numbered file when the current one is exhausted.
	 *
	 * @return Next byte, or -1 at the end of the stream.
	 * @throws IOException Thrown if an I/O exception occurs
	 */
	@Override
	public int read()
	throws IOException
	{
		if (isNumbered && available() == 0)
		{
			openFile(fileName);
		}

		return stream == null ? -1 : stream.read();
	}

	/**
	 * Reads bytes into the given array.
	 *
	 * @param b				Destination buffer.
	 * @return Number of bytes read, or -1 at the end of the stream.
	 * @throws IOException Thrown if an I/O exception occurs
	 */
	@Override
	public int read(final byte[] b)
	throws IOException
	{
		return read(b, 0, b.length);
	}

	/**
	 * Reads up to <code>len</code> bytes into the given array.
	 *
	 * @param b				Destination buffer.
	 * @param off			The start offset in array <code>b</code> at which the data is written.
	 * @param len			The maximum number of bytes to read.
	 * @return Number of bytes read, or -1 at the end of the stream.
	 * @throws IOException Thrown if an I/O exception occurs
	 */
	@Override
	public int read(final byte[] b, final int off, final int len)
	throws IOException
	{
		if (b == null)
		{
			throw new NullPointerException();
		}

		if (off < 0 || off > b.length || len < 0 || (off + len) > b.length || (off + len) < 0)
		{
			throw new IndexOutOfBoundsException();
		}

		else if (len == 0)
		{
			return 0;
		}

		int c = read();
		if (c == -1)
		{
			return -1;
		}
		b[off] = (byte)c;

		int i = 1;
		try
		{
			for (; i < len; i++)
			{
				c = read();
				if (c == -1)
				{
					break;
				}
				if (b != null)
				{
					b[off + i] = (byte)c;
				}
			}
		}
		catch (IOException ee)
		{
		}
		return i;
	}

	/**
	 * Attempts to skip n bytes of data from this input stream
	 *
	 * @param n				Number of bytes of data to be skipped.
	 * @return Number of bytes skipped.
	 * @throws IOException Thrown if an I/O exception occurs
	 */
	@Override
	public long skip(final long n)
	throws IOException
	{
		return stream.skip(n);
	}

	/**
	 * Returns an estimate of the number of bytes that can be read (or skipped over) from this input stream without blocking by the next invocation of a method for this
	 * input stream.
	 *
	 * @return Number of available bytes, 0 if no file is open.
	 * @throws IOException Thrown if an I/O exception occurs
	 */
	@Override
	public int available()
	throws IOException
	{
		if (isNumbered && stream.available() == 0)
		{
			openFile(fileName);
		}
		return stream == null ? 0 : stream.available();
	}

	/**
	 * Closes this input stream and releases any system resources associated with the stream.
	 *
	 * @throws IOException Thrown if an I/O exception occurs
	 */
	@Override
	public void close()
	throws IOException
	{
		if (stream != null)
		{
			stream.close();
		}
	}

	/**
	 * Marks the current position in this input stream.
	 *
	 * @param readlimit		The maximum limit of bytes that can be read before the mark position becomes invalid.
	 */
	@Override
	public void mark(final int readlimit)
	{
		stream.mark(readlimit);
	}

	/**
	 * Repositions this stream to the position at the time the mark method was last called on this input stream.
	 *
	 * @throws IOException Thrown if an I/O exception occurs
	 */
	@Override
	public void reset()
	throws IOException
	{
		stream.reset();
	}

	/**
	 * Tests if this input stream supports the mark and reset methods. Whether or not mark and reset are supported is an invariant property of a particular input stream
	 * instance.
	 *
	 * @return True if the mark and reset methods are supported by this stream, false otherwise.
	 */
	@Override
	public boolean markSupported()
	{
		return stream.markSupported();
	}

	/**
	 * Returns this file index, started from 0
	 * @return file index
	 */
	public int getFileIndex()
	{
		return fileIndex;
	}
}
