package DravoNex;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Wrapper for ExecuteCommand request
 *
 */
class ExecuteCommandTask extends RemoteRequest
{
	/**
	 * "StdIn" input file stream
	 */
	private FileInputStream stdinFile = null;

	/**
	 * Creates new instance of RPC request.
	 *
	 * @param destinationId		Destination identifier.
	 */
	public ExecuteCommandTask(String destinationId)
	{
		super(destinationId);
		setActive(false);
	}

	/**
	 * Disposes opened system resources
	 */
	@Override
	public void dispose()
	{
		setActive(false);
		// close a '$StdInFile' still being sent
		try
		{
			if (stdinFile != null)
			{
				stdinFile.close();
			}
		}
		catch (IOException e)
		{
		}
		stdinFile = null;
		super.dispose();
	}

	/**
	 * Serialize content of this Agent request.
	 *
	 * @param writer packet serializer.
	 */
	@Override
	public void serialize(PacketWriter writer)
	{
		super.serialize(writer);

		// RPC error
		if (hasError())
		{
			writer.writeError(this, getErrorCode(), getErrorMessage(), getErrorSource(), getErrorDetail(), CommonUtil.toText(getErrorData()));
		}
		// RPC result
		writer.writeResult(this, "exec", getCommand());

		setComplete(false);
		state = 0;		// reset
	}

	/**
	 * De-serialize content of this Agent request.
	 *
	 * @param reader Packet deserializer.
	 */
	@Override
	public void deserialize(PacketReader reader)
	{
		super.deserialize(reader);
	}

	/**
	 * Executes the requested command
	 */
	@Override
	public void execute()
	{
		// continue a running execution
		if (asynchronous && state != 0)
		{
			runCommand();
		}
	}

	/**
	 * Executes the local command runner ExecuteCommandTask
	 *
	 *
	 * @return result identifier
	 */

	public String runCommand()
	{

		do
		{
			try
			{

				if (state != 0 && error != null)
				{
					throw error;
				}

				// start command execution
				switch (state)
				{
					case 0:
						error = null;
						if (asynchronous)
						{
							result = session.newRequestId();
						}
						state = 1;
						break;

					// send local 'StdIn', then open '$StdInFile'
					case 1:
						if (stdIn != null)
						{
							try
							{
								byte[] buffer = new byte[16384];
								int nReadBytes;

								nReadBytes = stdIn.read(buffer, 0, buffer.length);
								// send StdIn stream to dedicated client
								if (nReadBytes > 0)
								{
									send(buffer, 0, nReadBytes);
									break;
								}
							}
							catch (IOException e)
							{
								throw new KeyException(305, "Could not send std in to executing command: " + KeyException.describe(e));
							}
						}

						// if '$StdInFile' present then open it
						if (CommonUtil.isEmpty(getStdInFile()))
						{
							//
							state = 2;
						}
						else
						{
							try
							{
								stdinFile = new FileInputStream(getStdInFile());

								session.trace("[StdInFile] Start sending \"" + stdInFileName + "\".");
								//
								bytesSent = 0;
								//
								state = 2;
							}
							catch (Exception e)
							{
								throw new KeyException(305, "An I/O exception has occurred: " + KeyException.describe(e));
							}
						}
						// continue with sending the file

					case 2:
						if (stdinFile != null)
						{
							try
							{
								byte[] buffer = new byte[16384];
								int nReadBytes;

								nReadBytes = stdinFile.read(buffer, 0, buffer.length);
								// send StdInFile stream to dedicated client
								if (nReadBytes > 0)
								{
									send(buffer, 0, nReadBytes);
									bytesSent += nReadBytes;

									session.trace("[StdInFile] " + bytesSent + " bytes sent for \"" + stdInFileName + "\".");

									break;
								}
								else
								{
									// finished sending file contents
									session.trace("[StdInFile] Finish sending \"" + stdInFileName + "\".");
								}
							}
							catch (IOException e)
							{
								throw new KeyException(305, "An I/O exception has occurred: " + KeyException.describe(e));
							}
							// close file
							try
							{
								stdinFile.close();
							}
							catch (Exception e)
							{
							}

							stdinFile = null;
						}
						// end of input

						stdInFileName = "";
						//
						state = 3;
						break;
				}
			}
			catch (Exception e)
			{
				// close file just in case
				try
				{
					stdinFile.close();
				}
				catch (Exception ignore)
				{
				}

				stdinFile = null;

				if (e instanceof KeyException)
				{
					error = (KeyException)e;
				}
				else
				{
					error = new KeyException(e);
				}

				session.reportError(result, error.getCode(), error.getMessage());
				state = 3;
			}


			// wait for response from server
			if (state == 3)
			{
				completeInput();

				// wait to complete or for agent termination
				if (getSession() != null && getSession().getPendingCount() > 0)
				{
					waitForCompletion();
				}
				state = 0;
				break;
			}
		}
		while(!asynchronous);

		if (!asynchronous && error != null)
		{
			throw error;
		}

		return result;
	}

	/**
	 * Blocks caller until command execution is complete
	 */
	public void waitForCompletion()
	{
		while (true)
		{
			// go wait for all data received
			while (!isComplete())
			{
				// wait for active response
				session.waitForResponse();

				// check if completed
				if (isComplete())
				{
					break;
				}

				// check if host is alive
				if (!session.isConnected())
				{
					throw new KeyException(1001, "Command execution failed: server disconnected before the process exited.");
				}
			}

			break;
		}

		// command execution result is ready to be updated by caller
		try
		{
			this.updateResult();
		}
		catch (KeyException ex)
		{
			session.reportError(result, ex.getCode(), ex.getMessage());
		}
	}

	/**
	 * Disposes resources used by this response handler.
	 */
	@Override
	public void finish()
	{
		// close stream
		setComplete(true);

		// propagate error
		if (asynchronous)
		{
			// return reply to caller
			int nErrorCode = error != null ? error.getCode() : 0;
			String sErrorMessage = error != null ? error.getMessage() : "";

			// update reply on caller's side
			session.reply(result, nErrorCode, sErrorMessage, getOutput());
		}

		Resources.release(handle);

		// release monitor
		releaseMonitor();
	}
}
