package DravoNex;

// Stand-in for the remote command agent host: a loopback TCP agent that starts each requested command with
// ProcessBuilder (no shell), feeds it the 'D' frames as standard input, closes that input at the empty 'D' frame,
// and sends back its output ('D') and exit status ('X'). Frame layout: see PacketWriter.
// Standalone: java stubs/DravoNex/AgentStub.java <port>

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AgentStub extends ServerSocket
{
	private final List<Socket> connections = new CopyOnWriteArrayList<>();

	private AgentStub(int port) throws IOException
	{
		super(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws Exception
	{
		ServerSocket server = start(Integer.parseInt(args[0]));
		System.out.println("Agent stand-in on 127.0.0.1:" + server.getLocalPort());
		Thread.currentThread().join();
	}

	public static ServerSocket start(int port) throws IOException
	{
		AgentStub server = new AgentStub(port);
		daemon(() ->
		{
			try
			{
				while (true)
				{
					Socket socket = server.accept();
					server.connections.add(socket);
					daemon(() -> serve(socket));
				}
			}
			catch (IOException closed)
			{
			}
		});
		return server;
	}

	// closes the server and every connection, as when the agent host goes down
	public static void stop(ServerSocket server) throws IOException
	{
		server.close();
		for (Socket socket : ((AgentStub)server).connections)
		{
			socket.close();
		}
	}

	private static void daemon(Runnable body)
	{
		Thread thread = new Thread(body);
		thread.setDaemon(true);
		thread.start();
	}

	private static void serve(Socket socket)
	{
		Map<String, Process> processes = new HashMap<>();
		try (socket)
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			while (true)
			{
				String destination = in.readUTF();
				int kind = in.readByte();
				if (kind == 'R')
				{
					String name = in.readUTF();
					String value = in.readUTF();
					if (name.equals("exec"))
					{
						try
						{
							Process process = new ProcessBuilder(value.trim().split("\\s+")).redirectErrorStream(true).start();
							processes.put(destination, process);
							daemon(() -> pump(process, destination, out));
						}
						catch (IOException e)
						{
							processes.remove(destination);
							synchronized (out)
							{
								out.writeUTF(destination);
								out.writeByte('E');
								out.writeInt(1002);
								out.writeUTF(e.getMessage());
								out.writeUTF("agent");
								out.writeUTF(value);
								out.writeUTF("");
								exit(out, destination, -1);
							}
						}
					}
				}
				else if (kind == 'E')
				{
					in.readInt();
					for (int i = 0; i < 4; i++)
					{
						in.readUTF();
					}
				}
				else if (kind == 'D')
				{
					byte[] data = in.readNBytes(in.readInt());
					Process process = processes.get(destination);
					if (process != null)
					{
						try
						{
							if (data.length > 0)
							{
								process.getOutputStream().write(data);
								process.getOutputStream().flush();
							}
							else
							{
								process.getOutputStream().close();
							}
						}
						catch (IOException processGone)
						{
						}
					}
				}
			}
		}
		catch (IOException closed)
		{
		}
		finally
		{
			processes.values().forEach(Process::destroy);
		}
	}

	private static void pump(Process process, String destination, DataOutputStream out)
	{
		try
		{
			InputStream output = process.getInputStream();
			byte[] buffer = new byte[16384];
			int length;
			while ((length = output.read(buffer)) > 0)
			{
				synchronized (out)
				{
					out.writeUTF(destination);
					out.writeByte('D');
					out.writeInt(length);
					out.write(buffer, 0, length);
					out.flush();
				}
			}
			int status = process.waitFor();
			synchronized (out)
			{
				exit(out, destination, status);
			}
		}
		catch (IOException | InterruptedException closed)
		{
		}
	}

	private static void exit(DataOutputStream out, String destination, int status) throws IOException
	{
		out.writeUTF(destination);
		out.writeByte('X');
		out.writeInt(status);
		out.flush();
	}
}
