package DravoNex;

/**
 * Explicitly tagged value wrapping one inner structure.
 */
class ExplicitValue extends AsnStructure
{
	AsnStructure inner;

	public ExplicitValue(int tag)
	{
		this.tag = tag;
	}

	public int decodeWith(byte[] encoding, int off, AsnStructure inner)
	{
		this.inner = inner;
		return decode(encoding, off);
	}

	@Override
	protected int decodeContents(byte[] encoding, int off)
	{
		off = inner.decode(encoding, off);
		valid = inner.valid;
		return finishDecoding(encoding, off);
	}

	@Override
	public void encode(EncodingBuffer dst)
	{
		EncodingBuffer temp = new EncodingBuffer();
		inner.encode(temp);
		temp.addHeader(tag);
		dst.write(temp.toByteArray());
	}
}
