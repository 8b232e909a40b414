/*
 * Keeps a name, an extra string, and text stored through a UTF8 EncodedText, so byte-level reads
 * come from the encoded form.
 */
package DravoNex;

public class NamedText extends CloneableEntry
{
    private String name;
    private EncodedText data = new EncodedText();
    private String extra;

    public NamedText() {
        this("", "", "");
    }

    public NamedText(String name, String data, String extra)
    {
        this.name = name;

        this.data.setEncoding("UTF8");
        this.data.setText(data);

        this.extra = extra;
    }

    public String getName()
    {
        return this.name;
    }

    public String getText()
    {
        return this.data.getText();
    }

    public byte[] getBytes(int start, int length)
    {
        return this.data.getBytes(start, start + length);
    }

    public int getLength()
    {
        return this.data.length();
    }

    public String getExtra() {
        return this.extra;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
