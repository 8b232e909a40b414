package DravoNex;

/**
 * One cell of a pivoted row: counts its values or keeps the last one.
 */
class CellValue
{
	private final boolean count;
	private int counter;
	private Object value;

	public CellValue(boolean count)
	{
		this.count = count;
	}

	public void add(Object newValue)
	{
		counter++;
		value = newValue;
	}

	public Object getValue()
	{
		return count ? Integer.valueOf(counter) : value;
	}

	public void clear()
	{
		counter = 0;
		value = null;
	}
}
