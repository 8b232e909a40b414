package DravoNex;

/**
 * Optional SET, kept as it was encoded.
 */
class OptionalSet extends AsnStructure
{
	private boolean present;

	public OptionalSet()
	{
		tag = 49;
	}

	public boolean isPresent()
	{
		return present;
	}

	public void setPresent(boolean present)
	{
		this.present = present;
	}

	public void setTag(int tag)
	{
		this.tag = tag;
	}
}
