package DravoNex;

import java.util.ArrayList;
import java.util.List;

// Reads a DataPage, and its further pages while switched on.
public class SwitchablePageProvider implements RowSource
{
	private final ExecContext context;
	private final DataPage page;
	private boolean enabled;
	private boolean opened;

	public SwitchablePageProvider(ExecContext context, DataPage page)
	{
		this.context = context;
		this.page = page;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	@Override
	public void reset()
	{
		opened = false;
	}

	@Override
	public List<ResultContext> fetchRecords() throws Exception
	{
		context.setAttribute("pageprovider", this);
		if (!opened)
		{
			page.open(context);
			opened = true;
		}
		List<ResultContext> rows = new ArrayList<ResultContext>();
		do
		{
			rows.addAll(page.fetchPage());
		}
		while (enabled && page.nextSkip.get() != null);
		return rows;
	}
}
