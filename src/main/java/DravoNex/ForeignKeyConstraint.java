package DravoNex;

// A column reference of a statement.
public class ForeignKeyConstraint extends ExpressionBase
{
	private final ColumnRef tableRef;

	public ForeignKeyConstraint(ColumnRef tableRef, String column, String alias)
	{
		super(column, alias);
		this.tableRef = tableRef;
	}

	public ColumnRef getTableRef()
	{
		return tableRef;
	}

	@Override
	public Object evaluate(EvalContext context, DataRow row) throws Exception
	{
		return row.getValue(findColumn(context).getOrdinal());
	}

	@Override
	public SQLiteColumnInfo getColumnInfo(EvalContext context) throws Exception
	{
		ColumnMeta column = findColumn(context);
		return new SQLiteColumnInfo(column.getDataType(), column.getColumnSize(), column.getPrecision(), column.getScale());
	}

	@Override
	public boolean isDeterministic()
	{
		return true;
	}

	private ColumnMeta findColumn(EvalContext context) throws QueryException
	{
		ColumnMeta column = context.findColumn(this);
		if (column == null)
		{
			throw ErrorFactory.create(ErrorCategory.SQL, "Unable to find the '{0}' column", getName());
		}
		return column;
	}
}
