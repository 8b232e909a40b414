package DravoNex;

// A CREATE TABLE statement: the table and its column definitions.
public class CreateTableDefinition
{
	private ColumnRef table;
	private DefinitionList columns;

	public CreateTableDefinition(Object statement)
	{
	}

	public void setTable(ColumnRef table)
	{
		this.table = table;
	}

	public ColumnRef getTable()
	{
		return this.table;
	}

	public void setColumns(DefinitionList columns)
	{
		this.columns = columns;
	}

	public DefinitionList getColumns()
	{
		return this.columns;
	}
}
