package DravoNex;

import java.util.List;

/**
 * ISNULL scalar function.
 *
 */
public final class IsNullFunction extends FunctionEvaluator
{
	/**
	 * Cached type of the first argument
	 */
	private TypeInfo cachedArg;

	/**
	 * Create a new ISNULL function evaluator.
	 * @param e Function call expression.
	 * @param args Arguments.
	 */
	public IsNullFunction(final FunctionCall e, final List<ExpressionEvaluator> args)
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
	public Object evaluate(final EvalContext cseq, final RowAccessor r)
	throws Exception
	{
		Object arg = super.evaluate(cseq, r);
		if (arg == null)
		{
			return null;
		}

		TypeInfo aci;

		aci = getType(cseq);

		return cseq.getConverter().convert(arg, aci.dataType, aci.precision, null);
	}

	/**
	 * Returns the result type, which is the type of the first argument.<br>
	 * @param cseq Evaluation context.
	 * @return Type of the result.<br>
	 * @throws Exception If the type can not be determined.<br>
	 */
	@Override
	public TypeInfo getType(final EvalContext cseq)
	throws Exception
	{
		if (cachedArg == null)
		{
			cachedArg = getArgument(0).getType(cseq);
		}
		return cachedArg;
	}
}
