package DravoNex;

import java.util.Hashtable;
import java.util.List;

// A table's properties (names in lower case) and columns.
public class TableInfo
{
	private final String name;
	private final Hashtable<String, String> properties;
	private final List<ColumnMeta> columns;

	public TableInfo(String name, Hashtable<String, String> properties, List<ColumnMeta> columns)
	{
		this.name = name;
		this.properties = properties;
		this.columns = columns;
	}

	public String getName()
	{
		return name;
	}

	public String getProperty(String property) throws QueryException
	{
		return properties.get(property.toLowerCase());
	}

	public ColumnMeta[] getColumns()
	{
		return columns.toArray(new ColumnMeta[0]);
	}

	public ColumnMeta getColumn(String column) throws QueryException
	{
		for (ColumnMeta each : columns)
		{
			if (each.getName().equalsIgnoreCase(column))
			{
				return each;
			}
		}
		throw ErrorFactory.create(ErrorCategory.SQL, "Column '{0}' not found in table '{1}'.", column, name);
	}
}
