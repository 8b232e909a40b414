package DravoNex;

// The bulk columns a connection adds to the LastResultInfo table.
public class BulkRowsInfo
{
	private final ColumnMeta[] columns;

	public BulkRowsInfo(ColumnMeta[] columns)
	{
		this.columns = columns;
	}

	public ColumnMeta[] getColumns()
	{
		return this.columns;
	}
}
