package DravoNex;

import java.util.ArrayList;
import java.util.List;

public class ColumnCollection extends ArrayList<ColumnMeta>
{
	public int count()
	{
		return size();
	}

	// Numbers the columns in their order.
	public void refresh()
	{
		for (int i = 0; i < size(); i++)
		{
			get(i).setOrdinal(i);
		}
	}

	public List<ColumnMeta> toList()
	{
		return new ArrayList<ColumnMeta>(this);
	}
}
