package DravoNex;

// Reads and drops the connection's #TEMP bulk tables.
public class TempTableUtil
{
	public static RowReader readTable(BulkRowsManager manager, String table, String arguments, String filter, boolean a, boolean b) throws Exception
	{
		return manager.openReader(ColumnRef.parse(table).build());
	}

	public static void dropTable(BulkRowsManager manager, String table) throws Exception
	{
		manager.dropTable(ColumnRef.parse(table).build());
	}
}
