/*
 * Ties a block-processing base class to a digest engine: the constructor hands the key to the base
 * class and seeds the engine with salt, key, iteration count and lengths, then marks the processor
 * ready, and each process call writes the engine's derived output into the inherited state.
 */
package DravoNex;

class HmacDigest extends BlockProcessor
{
	private DigestEngine digestEngine = new DigestEngine();


	HmacDigest(byte[] salt, byte[] key, int keyOffset,
			int keyLength, long iterationCount, int derivedKeyLength,
			int digestLength)
					throws EncodingException {
		super(key, 64, 64, keyOffset, keyLength, 64);

		this.digestEngine.init(salt, key, iterationCount,
				derivedKeyLength, digestLength);

		// Key, header and initialization flags are set here because setup is complete once the
		// engine is seeded.
		this.keyReady = true;
		this.headerReady = true;
		this.initialized = true;
	}


	@Override
	protected void process()
			throws Exception {
		this.digestEngine.deriveInto(this.state);
	}
}
