package DravoNex;

// Reads and drops the connection's #TEMP bulk tables.
public class TempTableUtil
{
	public static RowReader readTable(Object connection, String table, String arguments, String filter, boolean a, boolean b) throws Exception
	{
		throw new QueryException("Bulk table '" + table + "' cannot be read: the bulk rows manager is not joined yet.");
	}

	public static void dropTable(Object connection, String table) throws Exception
	{
		throw new QueryException("Bulk table '" + table + "' cannot be dropped: the bulk rows manager is not joined yet.");
	}
}
