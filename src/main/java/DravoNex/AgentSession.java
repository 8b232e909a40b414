package DravoNex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

// Client connection to a remote command agent; requests pending on it share the one socket.
class AgentSession
{
	record Reply(int code, String message, String output)
	{
	}

	final Map<String, RemoteRequest> pending = new HashMap<>();
	final Map<String, Reply> replies = new HashMap<>();
	final StringBuilder log = new StringBuilder();
	final PacketWriter writer;
	private final PacketReader reader;
	private final Socket socket;
	private int lastRequestId;

	public AgentSession(String host, int port) throws IOException
	{
		socket = new Socket(host, port);
		writer = new PacketWriter(new BufferedOutputStream(socket.getOutputStream()));
		reader = new PacketReader(new BufferedInputStream(socket.getInputStream()));
	}

	// binds the request to this session, registers it and sends its request frames
	public void send(RemoteRequest request)
	{
		request.session = this;
		request.handle = () -> request.setActive(false);
		request.setActive(true);
		request.serialize(writer);
	}

	String newRequestId()
	{
		return String.valueOf(++lastRequestId);
	}

	// reads one frame and hands it to the request it is for
	void waitForResponse()
	{
		try
		{
			pending.get(reader.readUTF()).deserialize(reader);
		}
		catch (IOException | KeyException e)
		{
			trace("[Agent] " + KeyException.describe(e));
			close();
		}
	}

	boolean isConnected()
	{
		return !socket.isClosed();
	}

	int getPendingCount()
	{
		return pending.size();
	}

	void reply(String id, int code, String message, String output)
	{
		replies.put(id, new Reply(code, message, output));
	}

	void reportError(String id, int code, String message)
	{
		trace("[Error] " + code + ": " + message);
		Reply old = replies.get(id);
		replies.put(id, new Reply(code, message, old != null ? old.output() : ""));
	}

	void trace(String message)
	{
		log.append(message).append('\n');
	}

	public void close()
	{
		try
		{
			socket.close();
		}
		catch (IOException ignore)
		{
		}
	}
}
