package DravoNex;

public class ViewTableResult
{
	private final ResultSetModel table;

	public ViewTableResult(ResultSetModel table)
	{
		this.table = table;
	}

	public ResultSetModel getTable()
	{
		return this.table;
	}
}
