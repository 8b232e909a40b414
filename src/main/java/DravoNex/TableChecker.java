package DravoNex;

public class TableChecker
{
	public static boolean exists(SQLiteSource source, ColumnRef table)
	{
		try
		{
			ColumnMeta[] columns = source.getColumns(table.getCatalog(), table.getSchema(), table.getTable(), null);
			return columns != null && columns.length > 0;
		}
		catch (Exception exception)
		{
			return false;
		}
	}
}
