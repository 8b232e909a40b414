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
	private SQLiteColumnInfo cachedArg;

	/**
	 * Create a new ISNULL function evaluator.
	 * @param e Function call expression.
	 * @param args Arguments.
	 */
	public IsNullFunction(final FunctionCall e, final List<Expression> args)
	{
		super(e, "ISNULL", args);
	}

	/**
	 * Evaluates the expression value for a row.
	 *
	 * @param cseq Evaluation context.
	 * @param r Row in process.
	 * @return ISNULL value.
	 * @throws Exception If evaluation fails.
	 */
	@Override
	public Object evaluate(final EvalContext cseq, final DataRow r)
	throws Exception
	{
		Object arg = super.evaluate(cseq, r);
		if (arg == null)
		{
			return null;
		}

		SQLiteColumnInfo aci;

		aci = getColumnInfo(cseq);

		return cseq.getConverter().convert(arg, aci.dataType, aci.precision, null);
	}

	/**
	 * Returns the result type, which is the type of the first argument.<br>
	 * @param cseq Evaluation context.
	 * @return Type of the result.<br>
	 * @throws Exception If the type can not be determined.<br>
	 */
	@Override
	public SQLiteColumnInfo getColumnInfo(final EvalContext cseq)
	throws Exception
	{
		if (cachedArg == null)
		{
			cachedArg = argumentAt(0).getColumnInfo(cseq);
		}
		return cachedArg;
	}
}
