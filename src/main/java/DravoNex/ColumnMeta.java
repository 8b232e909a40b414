package DravoNex;

import java.util.Hashtable;

// Metadata of one column: of a table, a result set or a bulk table.
public class ColumnMeta
{
	private int ordinal;
	private final String catalog;
	private final String schema;
	private final String table;
	private final String name;
	private final int dataType;
	private final String typeName;
	private final int size;
	private final int precision;
	private final int scale;
	private final boolean nullable;
	private final boolean readOnly;
	private final boolean key;
	private final boolean identity;
	private final boolean hidden;
	private final String description;
	private final String defaultValue;
	private final Hashtable<String, String> properties = new Hashtable<String, String>();

	// The one full constructor.
	public ColumnMeta(int ordinal, String catalog, String schema, String table, String name, String label, int dataType, String typeName, int size, int precision, int scale,
		boolean nullable, boolean readOnly, boolean key, boolean identity, boolean hidden, String description, String defaultValue)
	{
		this.ordinal = ordinal;
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.name = name;
		this.dataType = dataType;
		this.typeName = typeName != null ? typeName : typeName(dataType);
		this.size = size;
		this.precision = precision;
		this.scale = scale;
		this.nullable = nullable;
		this.readOnly = readOnly;
		this.key = key;
		this.identity = identity;
		this.hidden = hidden;
		this.description = description;
		this.defaultValue = defaultValue;
	}

	// A VARCHAR result column.
	public ColumnMeta(String name, String label)
	{
		this(0, null, null, null, name, label, java.sql.Types.VARCHAR, null, 2000, 2000, 0, true, false, false, false, false, null, null);
	}

	// The bulk tables' shape.
	public ColumnMeta(int ordinal, String catalog, String schema, String table, String name, int dataType, int size, int precision, int scale,
		boolean identity, boolean key, boolean readOnly, boolean nullable, boolean searchable, boolean hidden, boolean caseSensitive, Object a, Object b, Object c)
	{
		this(ordinal, catalog, schema, table, name, name, dataType, null, size, precision, scale, nullable, readOnly, key, identity, hidden, null, null);
	}

	// The in-memory tables' shape.
	public ColumnMeta(int ordinal, String catalog, String schema, String table, String category, String name, String label, int dataType, int size, int precision, int scale,
		boolean identity, boolean key, boolean readOnly, boolean nullable, boolean searchable, boolean hidden, boolean caseSensitive, Object a, Object b, Object c)
	{
		this(ordinal, catalog, schema, table, name, label, dataType, null, size, precision, scale, nullable, readOnly, key, identity, hidden, null, null);
	}

	// The DDL entities' shape.
	public ColumnMeta(int ordinal, String catalog, String schema, String name, String label, String baseTable, String baseColumn, int dataType, int size, int precision, int scale,
		int displaySize, boolean identity, boolean key, boolean readOnly, boolean nullable, boolean searchable, boolean hidden, boolean caseSensitive, Object a, Object b, Object c)
	{
		this(ordinal, catalog, schema, baseTable, name, label, dataType, null, size, precision, scale, nullable, readOnly, key, identity, hidden, null, null);
	}

	// The transforms' shape.
	public ColumnMeta(String transform, String catalog, String schema, String table, String alias, String name, String label, int dataType, String typeName, int size, int precision,
		int scale, boolean nullable, boolean readOnly, boolean key, boolean identity, boolean hidden, String description, String defaultValue, Object a, Object b, Object c)
	{
		this(0, catalog, schema, table, name, label, dataType, typeName, size, precision, scale, nullable, readOnly, key, identity, hidden, description, defaultValue);
	}

	static String typeName(int dataType)
	{
		try
		{
			return java.sql.JDBCType.valueOf(dataType).getName();
		}
		catch (IllegalArgumentException e)
		{
			return "VARCHAR";
		}
	}

	public int getOrdinal()
	{
		return ordinal;
	}

	void setOrdinal(int ordinal)
	{
		this.ordinal = ordinal;
	}

	public String getCatalog()
	{
		return catalog;
	}

	public String getSchema()
	{
		return schema;
	}

	public String getTable()
	{
		return table;
	}

	public String getName()
	{
		return name;
	}

	public int getDataType()
	{
		return dataType;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public int getColumnSize()
	{
		return size;
	}

	public int getPrecision()
	{
		return precision;
	}

	public int getScale()
	{
		return scale;
	}

	public boolean isNullable()
	{
		return nullable;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public boolean isKey()
	{
		return key;
	}

	public boolean isIdentity()
	{
		return identity;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public String getDescription()
	{
		return description;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	// A schema property such as "required" or "other:internalcolumnname" (names in lower case), or null.
	public String getProperty(String property)
	{
		return properties.get(property.toLowerCase());
	}

	public void setProperty(String property, String value)
	{
		properties.put(property.toLowerCase(), value);
	}
}
