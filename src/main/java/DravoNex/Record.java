package DravoNex;

import java.math.BigDecimal;

/**
 * Row kept by an iterator while it merges the rows it reads.
 */
class Record implements DataRow
{
	private DataRow row;

	public boolean isEmpty()
	{
		return row == null;
	}

	public void setRow(DataRow newRow)
	{
		row = newRow;
	}

	@Override
	public DataRow toRow()
	{
		return row == null ? null : row.toRow();
	}

	@Override
	public Object getValue(int index)
	{
		return row.getValue(index);
	}

	@Override
	public int size()
	{
		return row == null ? 0 : row.size();
	}

	// compares the key values: numbers numerically, other values as text; null sorts lowest
	public int compare(DataRow other, ColumnMeta key)
	{
		Object mine = getValue(key.getOrdinal());
		Object theirs = other.getValue(key.getOrdinal());
		if (mine == null || theirs == null)
		{
			return (mine == null ? 0 : 1) - (theirs == null ? 0 : 1);
		}
		BigDecimal left = toNumber(mine);
		BigDecimal right = toNumber(theirs);
		if (left != null && right != null)
		{
			return left.compareTo(right);
		}
		return mine.toString().compareTo(theirs.toString());
	}

	private static BigDecimal toNumber(Object value)
	{
		try
		{
			return new BigDecimal(value.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}
