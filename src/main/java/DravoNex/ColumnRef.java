package DravoNex;

// A table reference (catalog, schema, table), or a column of it; a derived table or view carries its query.
// of(..)/parse(..) start a reference, column(..)/query(..) complete it and build() ends it.
public class ColumnRef
{
	private String catalog;
	private String schema;
	private String table;
	private String column;
	private SelectStatement query;
	private boolean view;

	private ColumnRef(String catalog, String schema, String table)
	{
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
	}

	public static ColumnRef of(String catalog, String schema, String table)
	{
		return new ColumnRef(catalog, schema, table);
	}

	// Parses "[catalog].[schema].[table]", any part quoted or not.
	public static ColumnRef parse(String text)
	{
		String[] parts = text.split("\\.(?![^\\[]*\\])");
		int n = parts.length;
		return new ColumnRef(n > 2 ? SettingsUtil.normalizeName(parts[n - 3]) : null, n > 1 ? SettingsUtil.normalizeName(parts[n - 2]) : null, SettingsUtil.normalizeName(parts[n - 1]));
	}

	public ColumnRef column(String column)
	{
		this.column = column;
		return this;
	}

	public ColumnRef query(SelectStatement query, boolean view)
	{
		this.query = query;
		this.view = view;
		return this;
	}

	public ColumnRef build()
	{
		return this;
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

	// The column, else the table.
	public String getName()
	{
		return column != null ? column : table;
	}

	public void setName(String name)
	{
		if (column != null)
		{
			column = name;
		}
		else
		{
			table = name;
		}
	}

	// The table name without brackets.
	public String getEntityName()
	{
		return SettingsUtil.normalizeName(table);
	}

	public SelectStatement getQuery()
	{
		return query;
	}

	public boolean isSubquery()
	{
		return query != null && !view;
	}

	public boolean isView()
	{
		return query != null && view;
	}

	public boolean isTemp()
	{
		return table != null && table.toUpperCase().endsWith("#TEMP");
	}

	public boolean isCache()
	{
		return table != null && table.toUpperCase().endsWith("#CACHE");
	}

	// catalog.schema.table, missing parts skipped.
	public String getFullName()
	{
		return quote((char)0, (char)0);
	}

	public String quote(char open, char close)
	{
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { catalog, schema, table })
		{
			if (!SettingsUtil.isNullOrEmpty(part))
			{
				if (text.length() > 0)
				{
					text.append('.');
				}
				text.append(open == 0 ? part : open + part + close);
			}
		}
		return text.toString();
	}

	// The table's metadata; an unknown table has none.
	public TableInfo getMetadata() throws QueryException
	{
		return ConfigParser.loadTableInfo(null, getEntityName(), false);
	}
}
