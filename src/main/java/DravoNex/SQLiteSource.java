package DravoNex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

// Tables kept in a SQLite database (sqlite-jdbc); the SQL is handed to SQLite as it is written.
public class SQLiteSource
{
	private final String url;
	private Connection connection;

	public SQLiteSource(String url)
	{
		this.url = url;
	}

	protected SQLiteSource()
	{
		this(null);
	}

	private Connection getConnection() throws Exception
	{
		if (this.connection == null)
		{
			this.connection = DriverManager.getConnection(this.url);
		}
		return this.connection;
	}

	public SQLiteStatement prepare(CatalystQueryDefinition definition) throws Exception
	{
		QueryContext query = definition.getQuery();
		return new SQLiteStatement(query, getConnection().prepareStatement(query.getText()));
	}

	public SQLiteResultSet execute(SQLiteStatement statement, PreparedData data, int maxRows) throws Exception
	{
		PreparedStatement prepared = statement.statement;
		for (int i = 0; data != null && i < data.size(); i++)
		{
			prepared.setObject(i + 1, data.get(i).getRawValue());
		}
		if (maxRows > 0)
		{
			prepared.setMaxRows(maxRows);
		}
		return new SQLiteResultSet(prepared.execute() ? prepared.getResultSet() : null);
	}

	public ColumnMeta[] getColumns(String catalog, String schema, String table, String columnPattern) throws Exception
	{
		List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
		try (ResultSet resultSet = getConnection().getMetaData().getColumns(catalog, schema, table, columnPattern))
		{
			while (resultSet.next())
			{
				// sqlite-jdbc reports a declared BOOLEAN as INTEGER: the declared type name decides.
				int dataType = "BOOLEAN".equalsIgnoreCase(resultSet.getString("TYPE_NAME")) ? Types.BOOLEAN : resultSet.getInt("DATA_TYPE");
				int size = resultSet.getInt("COLUMN_SIZE");
				columns.add(new ColumnMeta(columns.size(), catalog, schema, table, resultSet.getString("COLUMN_NAME"), dataType, size, size,
						resultSet.getInt("DECIMAL_DIGITS"), false, false, false, true, false, false, false, null, null, null));
			}
		}
		return columns.toArray(new ColumnMeta[columns.size()]);
	}
}
