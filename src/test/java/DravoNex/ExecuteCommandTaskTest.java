package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExecuteCommandTaskTest
{
	@TempDir
	Path dir;
	ServerSocket agent;
	AgentSession session;

	@BeforeEach
	void connect() throws Exception
	{
		agent = AgentStub.start(0);
		session = new AgentSession("localhost", agent.getLocalPort());
	}

	@AfterEach
	void disconnect() throws Exception
	{
		session.close();
		AgentStub.stop(agent);
	}

	ExecuteCommandTask sortTask(String file) throws Exception
	{
		ExecuteCommandTask task = new ExecuteCommandTask("job1");
		task.setCommand("sort");
		task.setStdIn(new ByteArrayInputStream("b\na\n".getBytes()));
		task.setStdInFile(file);
		return task;
	}

	String fileWith(byte[] data) throws Exception
	{
		return Files.write(dir.resolve("in"), data).toString();
	}

	// expected output: printf 'b\na\nd\nc\n' | sort
	@Test
	void runsCommandSynchronously() throws Exception
	{
		String file = fileWith("d\nc\n".getBytes());
		ExecuteCommandTask task = sortTask(file);
		session.send(task);
		assertNull(task.runCommand());
		assertEquals("a\nb\nc\nd\n", task.getOutput());
		assertEquals(0, task.getExitCode());
		assertEquals(0, session.getPendingCount());
		assertEquals("[StdInFile] Start sending \"" + file + "\".\n[StdInFile] 4 bytes sent for \"" + file
			+ "\".\n[StdInFile] Finish sending \"" + file + "\".\n", session.log.toString());
	}

	@Test
	void sendsFileLargerThanOneChunk() throws Exception
	{
		byte[] data = new byte[100000];
		new Random(5).nextBytes(data);
		String file = fileWith(data);
		ExecuteCommandTask task = sortTask(file);
		task.setCommand("sha256sum");
		session.send(task);
		task.runCommand();
		byte[] sent = new byte[100004];
		System.arraycopy("b\na\n".getBytes(), 0, sent, 0, 4);
		System.arraycopy(data, 0, sent, 4, data.length);
		Path all = Files.write(dir.resolve("all"), sent);
		Process local = new ProcessBuilder("sha256sum", all.toString()).start();
		String expected = new String(local.getInputStream().readAllBytes()).split(" ")[0];
		assertEquals(expected + "  -\n", task.getOutput());
		assertTrue(session.log.toString().contains("[StdInFile] 100000 bytes sent"));
	}

	@Test
	void runsCommandAsynchronously() throws Exception
	{
		ExecuteCommandTask task = sortTask(fileWith("d\nc\n".getBytes()));
		task.setAsynchronous(true);
		session.send(task);
		assertEquals("1", task.runCommand());
		int steps = 0;
		while (!task.isComplete())
		{
			task.execute();
			steps++;
		}
		assertEquals(3, steps);
		assertEquals(new AgentSession.Reply(0, "", "a\nb\nc\nd\n"), session.replies.get("1"));
	}

	@Test
	void reportsInputAndAgentErrors() throws Exception
	{
		ExecuteCommandTask task = sortTask("/nonexistent/in.txt");
		session.send(task);
		KeyException missing = assertThrows(KeyException.class, task::runCommand);
		assertEquals(305, missing.getCode());
		assertEquals("An I/O exception has occurred: /nonexistent/in.txt (No such file or directory)", missing.getMessage());
		assertEquals("a\nb\n", task.getOutput());

		ExecuteCommandTask unknown = new ExecuteCommandTask("job2");
		unknown.setCommand("no-such-cmd-xyz");
		session.send(unknown);
		assertNull(unknown.runCommand());
		assertEquals(1002, unknown.getErrorCode());
		assertEquals(-1, unknown.getExitCode());
		assertEquals(1002, session.replies.get(null).code());
		unknown.setCommand("echo again");
		session.send(unknown);
		unknown.runCommand();
		assertEquals("again\n", unknown.getOutput());
		assertFalse(unknown.hasError());
	}

	@Test
	void failsWhenAgentGoesAway() throws Exception
	{
		ExecuteCommandTask task = new ExecuteCommandTask("job3");
		task.setCommand("sleep 5");
		session.send(task);
		new Thread(() ->
		{
			try
			{
				Thread.sleep(300);
				AgentStub.stop(agent);
			}
			catch (Exception ignore)
			{
			}
		}).start();
		KeyException lost = assertThrows(KeyException.class, task::runCommand);
		assertEquals(1001, lost.getCode());
		assertEquals("Command execution failed: server disconnected before the process exited.", lost.getMessage());
	}
}
