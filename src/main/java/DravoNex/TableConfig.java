package DravoNex;

// What a SELECT engine needs to know of the queried table.
public class TableConfig
{
	private QueryContext query;
	private String extraColumns;

	public void setQuery(QueryContext query)
	{
		this.query = query;
	}

	// The company-files list (no resource path) is one answer; every other table pages.
	public boolean supportsPaging(ColumnRef table) throws QueryException
	{
		return !SettingsUtil.isNullOrEmpty(table.getMetadata().getProperty("resourcepath"));
	}

	// A sole COUNT(*) is answered by the service's count, unless the table is a child table.
	public boolean isCountMode() throws QueryException
	{
		return getCountAlias() != null && !SettingsUtil.toBoolean(query.getTable().getMetadata().getProperty("other:ischildtable"), false);
	}

	public String getCountAlias()
	{
		return query.getStatement().getCountAlias();
	}

	public ColumnMeta getIdColumn() throws QueryException
	{
		for (ColumnMeta column : query.getTable().getMetadata().getColumns())
		{
			if (column.isIdentity())
			{
				return column;
			}
		}
		return null;
	}

	public void addColumns(String columns)
	{
		this.extraColumns = columns;
	}
}
