package DravoNex;

// The evaluation context of a statement on a connection, with the columns of its result.
public class SQLiteEvalContext implements EvalContext
{
	private final DataSource dataSource;
	private final ColumnMeta[] resultColumns;
	private final ValueConverter converter = new ValueConverter();
	private SQLiteColumnInfo resultType;

	public SQLiteEvalContext(DataSource dataSource)
	{
		this(dataSource, new ColumnMeta[0]);
	}

	public SQLiteEvalContext(DataSource dataSource, ColumnMeta[] resultColumns)
	{
		this.dataSource = dataSource;
		this.resultColumns = resultColumns;
	}

	@Override
	public ValueConverter getConverter()
	{
		return converter;
	}

	@Override
	public void setResultType(SQLiteColumnInfo type)
	{
		this.resultType = type;
	}

	@Override
	public DataSource getDataSource()
	{
		return dataSource;
	}

	@Override
	public ColumnMeta findColumn(IndexEntry entry)
	{
		String name = entry.hasAlias() ? entry.getAlias() : entry.getColumnName();
		for (ColumnMeta column : resultColumns)
		{
			if (column.getName().equalsIgnoreCase(name))
			{
				return column;
			}
		}
		return null;
	}

	@Override
	public boolean convertsDates()
	{
		return true;
	}

	@Override
	public UserDefinedFunction findFunction(FunctionCall call)
	{
		return ScalarFunction.find(call.getName());
	}
}
