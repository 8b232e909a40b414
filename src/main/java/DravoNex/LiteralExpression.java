package DravoNex;

public class LiteralExpression extends ExpressionBase
{
	private final Object value;

	public LiteralExpression(Object value)
	{
		super(value == null ? null : value.toString(), null);
		this.value = value;
	}

	@Override
	public Object evaluate(EvalContext context, DataRow row)
	{
		return value;
	}

	public LiteralExpression evaluate()
	{
		return this;
	}

	// The literal's text, or the default for NULL.
	public String asString(String defaultValue)
	{
		return value == null ? defaultValue : value.toString();
	}

	@Override
	public SQLiteColumnInfo getColumnInfo(EvalContext context)
	{
		int type = value instanceof Boolean ? java.sql.Types.BOOLEAN : value instanceof Integer ? java.sql.Types.INTEGER : value instanceof Long ? java.sql.Types.BIGINT : value instanceof Number ? java.sql.Types.DOUBLE : java.sql.Types.VARCHAR;
		int[] sizes = TypeSizes.forType(context == null ? null : context.getDataSource(), type, null, null, null, false);
		return new SQLiteColumnInfo(type, sizes[0], sizes[1], sizes[2]);
	}

	@Override
	public boolean isDeterministic()
	{
		return true;
	}
}
