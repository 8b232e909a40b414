package DravoNex;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

// A request run on the remote agent: its input, the output and status the agent sends back.
abstract class RemoteRequest
{
	protected final String destinationId;
	protected AgentSession session;
	protected Closeable handle;
	protected int state;
	protected KeyException error;
	protected String result;
	protected boolean asynchronous;
	protected InputStream stdIn;
	protected String stdInFileName = "";
	protected long bytesSent;

	private String command = "";
	private boolean complete;
	private int errorCode;
	private String errorMessage = "";
	private String errorSource = "";
	private String errorDetail = "";
	private byte[] errorData;
	private int exitCode = -1;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	RemoteRequest(String destinationId)
	{
		this.destinationId = destinationId;
	}

	public void setCommand(String command)
	{
		this.command = command;
	}

	public void setStdIn(InputStream stdIn)
	{
		this.stdIn = stdIn;
	}

	public void setStdInFile(String fileName)
	{
		stdInFileName = fileName;
	}

	public void setAsynchronous(boolean asynchronous)
	{
		this.asynchronous = asynchronous;
	}

	String getCommand()
	{
		return command;
	}

	String getStdInFile()
	{
		return stdInFileName;
	}

	boolean isComplete()
	{
		return complete;
	}

	String getOutput()
	{
		return new String(output.toByteArray(), StandardCharsets.UTF_8);
	}

	int getExitCode()
	{
		return exitCode;
	}

	boolean hasError()
	{
		return errorCode != 0;
	}

	int getErrorCode()
	{
		return errorCode;
	}

	String getErrorMessage()
	{
		return errorMessage;
	}

	String getErrorSource()
	{
		return errorSource;
	}

	String getErrorDetail()
	{
		return errorDetail;
	}

	byte[] getErrorData()
	{
		return errorData;
	}

	// registers this request in its session so that it receives the agent's frames
	void setActive(boolean active)
	{
		if (session != null)
		{
			if (active)
			{
				session.pending.put(destinationId, this);
			}
			else
			{
				session.pending.remove(destinationId);
			}
		}
	}

	void setComplete(boolean complete)
	{
		this.complete = complete;
		if (!complete)
		{
			errorCode = 0;
		}
	}

	public void dispose()
	{
		Resources.release(handle);
		handle = null;
	}

	public void serialize(PacketWriter writer)
	{
		output.reset();
		exitCode = -1;
	}

	public void deserialize(PacketReader reader)
	{
		try
		{
			switch (reader.readByte())
			{
				case 'D':
					output.writeBytes(reader.readNBytes(reader.readInt()));
					break;
				case 'E':
					errorCode = reader.readInt();
					errorMessage = reader.readUTF();
					errorSource = reader.readUTF();
					errorDetail = reader.readUTF();
					errorData = reader.readUTF().getBytes(StandardCharsets.UTF_8);
					break;
				case 'X':
					exitCode = reader.readInt();
					finish();
					break;
			}
		}
		catch (IOException e)
		{
			throw new KeyException(e, 1001, "Agent connection lost: " + KeyException.describe(e));
		}
	}

	public abstract void execute();

	public abstract void finish();

	void send(byte[] buffer, int offset, int length) throws IOException
	{
		session.writer.writeData(this, buffer, offset, length);
	}

	// tells the agent to close the process's standard input
	void completeInput()
	{
		try
		{
			send(new byte[0], 0, 0);
		}
		catch (IOException e)
		{
			throw new KeyException(e, 1001, "Agent connection lost: " + KeyException.describe(e));
		}
	}

	AgentSession getSession()
	{
		return session;
	}

	void updateResult()
	{
		if (hasError())
		{
			throw new KeyException(errorCode, errorMessage);
		}
	}

	synchronized void releaseMonitor()
	{
		notifyAll();
	}
}
