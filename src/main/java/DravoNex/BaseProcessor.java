package DravoNex;

// Post-processes the rows of a fetch: a(ExecContext) prepares, a(ResultContext) handles a row while a() is true.
public abstract class BaseProcessor
{
	public abstract void a(ExecContext context) throws QueryException;

	public abstract void a(ResultContext row) throws QueryException;

	public abstract boolean a();

	public void map(ExecContext context) throws QueryException
	{
		a(context);
		context.addProcessor(this);
	}
}
