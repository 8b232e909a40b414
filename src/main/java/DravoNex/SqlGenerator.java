package DravoNex;

// Writes SQL text for statement definitions.
public class SqlGenerator
{
	private static final SqlGenerator instance = new SqlGenerator();

	public static SqlGenerator getInstance()
	{
		return instance;
	}

	public String generate(CreateTableDefinition definition) throws Exception
	{
		StringBuilder columns = new StringBuilder();
		for (CreateTableColumnDefinition column : definition.getColumns())
		{
			if (columns.length() > 0)
			{
				columns.append(", ");
			}
			columns.append('[').append(column.name).append("] ").append(column.typeName).append('(').append(column.size);
			if (!"0".equals(column.scale))
			{
				columns.append(',').append(column.scale);
			}
			columns.append(')');
		}
		return "CREATE TABLE " + definition.getTable().quote('[', ']') + " (" + columns + ")";
	}
}
