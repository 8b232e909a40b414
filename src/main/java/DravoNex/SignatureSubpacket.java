package DravoNex;

// Signature subpacket (RFC 9580 5.2.3.7).
abstract class SignatureSubpacket
{
	private int type;
	private boolean critical;
	private byte[] data;
	protected int formatVersion;
	protected OutputSink output = new OutputSink();

	protected void init(int type, int version, boolean critical)
	{
		this.type = type;
		this.formatVersion = version;
		this.critical = critical;
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data.clone();
	}

	@Override
	public String toString()
	{
		output.setString("Type: " + type + ", Critical: " + critical);
		return output.getString();
	}
}
