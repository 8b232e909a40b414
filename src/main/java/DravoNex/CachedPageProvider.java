package DravoNex;

// A SwitchablePageProvider under which XmlQueryExecutor does not page.
public class CachedPageProvider extends SwitchablePageProvider
{
	public CachedPageProvider(ExecContext context, DataPage page)
	{
		super(context, page);
	}
}
