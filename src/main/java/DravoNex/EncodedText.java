package DravoNex;

import java.nio.charset.Charset;
import java.util.Arrays;

// A text kept together with its bytes in a chosen encoding.
class EncodedText
{
	private Charset encoding = Charset.defaultCharset();
	private String text = "";
	private byte[] bytes = new byte[0];

	public void setEncoding(String encoding)
	{
		this.encoding = Charset.forName(encoding);
		this.bytes = text.getBytes(this.encoding);
	}

	public void setText(String text)
	{
		this.text = text;
		this.bytes = text.getBytes(encoding);
	}

	public String getText()
	{
		return text;
	}

	public byte[] getBytes(int start, int end)
	{
		return Arrays.copyOfRange(bytes, start, end);
	}

	public int length()
	{
		return bytes.length;
	}
}
