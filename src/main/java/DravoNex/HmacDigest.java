package DravoNex;

class HmacDigest extends BlockProcessor
{
	private DigestEngine digestEngine = new DigestEngine();


	HmacDigest(byte[] header, byte[] key, int keyOffset,
			int keyLength, long iterationCount, int blockKeySize,
			int digestLength)
					throws EncodingException {
		super(key, 64, 64, keyOffset, keyLength, 64);

		this.digestEngine.init(header, key, iterationCount,
				blockKeySize, digestLength);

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
