package DravoNex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Reads a snapshot of a table's rows, so the table may be dropped while it is read.
public class MemoryRowReader implements RowReader
{
	protected HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
	protected List<ResultContext> rows = new ArrayList<ResultContext>();
	private int position = -1;

	public MemoryRowReader(ResultSetModel table)
	{
		if (table != null && table.getIndexMap() != null)
		{
			this.indexMap.putAll(table.getIndexMap());
			this.rows = table.getSources();
		}
	}

	public int getRowCount()
	{
		return this.rows.size();
	}

	public boolean next()
	{
		return ++this.position < this.rows.size();
	}

	public int findColumn(String name)
	{
		Integer index = this.indexMap.get(name);
		return index == null ? -1 : index.intValue();
	}

	public boolean hasValue(int index)
	{
		return getString(index) != null;
	}

	// A row added before a column was has no value for it.
	public String getString(int index)
	{
		ResultContext row = this.rows.get(this.position);
		Object value = index > -1 && index < row.size() ? row.getValue(index) : null;
		return value == null ? null : value.toString();
	}
}
