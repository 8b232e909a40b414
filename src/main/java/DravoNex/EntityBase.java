package DravoNex;

// A named entity of a DDL statement whose result column is based on a table definition.
public abstract class EntityBase
{
	private final String label;
	private CreateTableDefinition definition;

	public EntityBase(String label, RelationalEntity parent)
	{
		this.label = label;
	}

	public void setDefinition(CreateTableDefinition definition)
	{
		this.definition = definition;
	}

	public String getLabel()
	{
		return label;
	}

	public String getBaseTableName()
	{
		return definition == null || definition.getTable() == null ? null : definition.getTable().getTable();
	}

	public String getBaseColumnName()
	{
		return null;
	}

	protected abstract ColumnMeta createColumn(int ordinal, int flags);
}
