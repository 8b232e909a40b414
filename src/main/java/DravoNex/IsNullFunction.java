package DravoNex;

import java.util.List;

/**
 * ISNULL scalar function.
 *
 */
public final class IsNullFunction extends FunctionExpression
{
	/**
	 * Cached type of the first argument
	 */
	private SQLiteColumnInfo argumentType;

	/**
	 * Create a new ISNULL function evaluator.
	 * @param call Function call expression.
	 * @param arguments Arguments.
	 */
	public IsNullFunction(final FunctionCall call, final List<Expression> arguments)
	{
		super(call, "ISNULL", arguments);
	}

	/**
	 * Evaluates the expression value for a row.
	 *
	 * @param context Evaluation context.
	 * @param row Row in process.
	 * @return ISNULL value.
	 * @throws Exception If evaluation fails.
	 */
	@Override
	public Object evaluate(final EvalContext context, final DataRow row)
	throws Exception
	{
		Object arg = super.evaluate(context, row);
		if (arg == null)
		{
			return null;
		}

		SQLiteColumnInfo type;

		type = getColumnInfo(context);

		return context.getConverter().convert(arg, type.dataType, type.precision, null);
	}

	/**
	 * Returns the result type, which is the type of the first argument.<br>
	 * @param context Evaluation context.
	 * @return Type of the result.<br>
	 * @throws Exception If the type can not be determined.<br>
	 */
	@Override
	public SQLiteColumnInfo getColumnInfo(final EvalContext context)
	throws Exception
	{
		if (argumentType == null)
		{
			argumentType = argumentAt(0).getColumnInfo(context);
		}
		return argumentType;
	}
}
