package DravoNex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// An ordered name/value bag: a result row, or the parameters of a request. A name ending in '#' appends another value.
public class ResultContext implements DataRow
{
	private final HashMap<String, Integer> indexMap;
	private final boolean sharedIndex;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values;

	public ResultContext()
	{
		this.indexMap = new HashMap<String, Integer>();
		this.sharedIndex = false;
		this.values = new ArrayList<Object>();
	}

	// A row whose name -> index map is shared by all rows of one result.
	public ResultContext(HashMap<String, Integer> indexMap, List values)
	{
		this.indexMap = indexMap;
		this.sharedIndex = true;
		this.values = new ArrayList<Object>(values);
	}

	// The value of a name (exact, else in lower case), or null.
	public String getValue(String name)
	{
		Integer index = indexMap.get(name);
		if (index == null)
		{
			index = indexMap.get(name.toLowerCase());
		}
		if (index == null || index >= values.size() || values.get(index) == null)
		{
			return null;
		}
		return values.get(index).toString();
	}

	@Override
	public Object getValue(int index)
	{
		return values.get(index);
	}

	@Override
	public int size()
	{
		return values.size();
	}

	public void setValue(String name, String value)
	{
		setValue(name, (Object)value);
	}

	public void setValue(String name, Object value)
	{
		boolean append = name.endsWith("#");
		if (append)
		{
			name = name.substring(0, name.length() - 1);
		}
		Integer index = indexMap.get(name);
		if (index == null)
		{
			index = indexMap.get(name.toLowerCase());
		}
		if (index == null || append && !sharedIndex)
		{
			index = sharedIndex && !indexMap.isEmpty() ? Math.max(values.size(), java.util.Collections.max(indexMap.values()) + 1) : values.size();
			indexMap.putIfAbsent(name.toLowerCase(), index);
			if (!sharedIndex)
			{
				names.add(name);
			}
		}
		while (values.size() <= index)
		{
			values.add(null);
		}
		values.set(index, value);
	}

	// The number of values of a name.
	public int count(String name)
	{
		int count = 0;
		for (String each : names)
		{
			count += each.equalsIgnoreCase(name) ? 1 : 0;
		}
		return count;
	}

	// The n-th (0-based) value of a name, or null.
	public String getAt(String name, int n)
	{
		for (int i = 0; i < names.size(); i++)
		{
			if (names.get(i).equalsIgnoreCase(name) && n-- == 0)
			{
				return values.get(i) == null ? null : values.get(i).toString();
			}
		}
		return null;
	}

	public String[] getColumnNames()
	{
		if (!sharedIndex)
		{
			return names.toArray(new String[0]);
		}
		String[] columns = new String[values.size()];
		for (java.util.Map.Entry<String, Integer> entry : indexMap.entrySet())
		{
			if (entry.getValue() < columns.length && (columns[entry.getValue()] == null || entry.getKey().equals(entry.getKey().toLowerCase())))
			{
				columns[entry.getValue()] = entry.getKey();
			}
		}
		return columns;
	}

	public boolean hasIndexMap()
	{
		return sharedIndex;
	}

	public HashMap getIndexMap()
	{
		return indexMap;
	}

	@Override
	public DataRow toRow()
	{
		ResultContext copy = new ResultContext();
		String[] columns = getColumnNames();
		for (int i = 0; i < values.size(); i++)
		{
			copy.setValue((columns[i] == null ? "" + i : columns[i]) + "#", values.get(i));
		}
		return copy;
	}
}
