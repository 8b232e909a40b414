package DravoNex;

import java.util.List;

// A page provider that reads once and serves the same rows until reset.
public class CachedPageProvider extends SwitchablePageProvider
{
	private List<ResultContext> rows;

	public CachedPageProvider(ExecContext context, DataPage page)
	{
		super(context, page);
	}

	@Override
	public void reset()
	{
		super.reset();
		rows = null;
	}

	@Override
	public List<ResultContext> fetchRecords() throws Exception
	{
		if (rows == null)
		{
			rows = super.fetchRecords();
		}
		return rows;
	}
}
