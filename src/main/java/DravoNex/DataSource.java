package DravoNex;

import java.util.Properties;

// A connection: its properties (names in any case) and the metadata of its tables.
public class DataSource
{
	private final Properties properties = new Properties();

	public DataSource(Properties properties)
	{
		for (String name : properties.stringPropertyNames())
		{
			this.properties.setProperty(name.toLowerCase(), properties.getProperty(name));
		}
	}

	public String getProperty(String name)
	{
		return properties.getProperty(name.toLowerCase());
	}

	public int getInt(String name, int defaultValue)
	{
		return SettingsUtil.toInt(getProperty(name), defaultValue);
	}

	public TableInfo getTableInfo(String table) throws QueryException
	{
		return TableDefinitions.getTableInfo(table);
	}

	// The columns of a table; none for an unknown table.
	public ColumnMeta[] getColumns(String catalog, String schema, String table)
	{
		try
		{
			return getTableInfo(table).getColumns();
		}
		catch (QueryException e)
		{
			return new ColumnMeta[0];
		}
	}

	private final SessionService session = new SessionService();

	// This connection's cache (resolved company file id, bulk rows).
	public SessionService getSession()
	{
		return session;
	}
}
