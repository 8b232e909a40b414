package DravoNex;

// Base of the key derivations that fill a state block.
abstract class BlockProcessor
{
	protected byte[] state;
	protected boolean keyReady;
	protected boolean headerReady;
	protected boolean initialized;

	protected BlockProcessor(byte[] key, int blockSize, int stateSize, int keyOffset, int keyLength, int outputSize)
	{
		state = new byte[stateSize];
	}

	protected abstract void process() throws Exception;

	public byte[] getOutput()
	{
		if (!(keyReady && headerReady && initialized))
		{
			throw new KeyException(0, "The key derivation is not initialized.");
		}
		try
		{
			process();
		}
		catch (KeyException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new KeyException(e);
		}
		return state.clone();
	}
}
