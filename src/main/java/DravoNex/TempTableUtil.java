package DravoNex;

// Reads and drops the connection's #TEMP bulk tables.
public class TempTableUtil
{
	public static RowReader readTable(BulkRowsManager connection, String table, String arguments, String filter, boolean a, boolean b) throws Exception
	{
		return connection.openReader(ColumnRef.parse(table).build());
	}

	public static void dropTable(BulkRowsManager connection, String table) throws Exception
	{
		connection.dropTable(ColumnRef.parse(table).build());
	}
}
