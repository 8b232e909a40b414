package DravoNex;

// Post-processes the rows of a fetch: prepare(ExecContext) prepares, processRow(ResultContext) handles a row while isActive() is true.
public abstract class BaseProcessor
{
	public abstract void prepare(ExecContext context) throws QueryException;

	public abstract void processRow(ResultContext row) throws QueryException;

	public abstract boolean isActive();

	public void map(ExecContext context) throws QueryException
	{
		prepare(context);
		context.addProcessor(this);
	}
}
