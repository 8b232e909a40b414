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
		int type = value instanceof Boolean ? 16 : value instanceof Integer ? 4 : value instanceof Long ? -5 : value instanceof Number ? 8 : 12;
		int[] sizes = TypeSizes.forType(context == null ? null : context.getDataSource(), type, null, null, null, false);
		return new SQLiteColumnInfo(type, sizes[0], sizes[1], sizes[2]);
	}

	@Override
	public boolean isDeterministic()
	{
		return true;
	}
}
