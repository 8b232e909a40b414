package DravoNex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Turns the answers of one request into rows: all pages share one name -> index map; registered mappers post-process them.
public class ResultFetcher
{
	final HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
	// The entities of the last page, before child rows are expanded.
	int itemCount;
	private final List<Class<? extends BaseProcessor>> mappers = new ArrayList<Class<? extends BaseProcessor>>();
	private final List<StatementType> mapperTypes = new ArrayList<StatementType>();
	private boolean prepared;

	public void registerMapper(Class<? extends BaseProcessor> mapper, StatementType type)
	{
		mappers.add(mapper);
		mapperTypes.add(type);
	}

	// Starts, once, the mappers registered for the statement's kind.
	public void prepare(ExecContext context) throws QueryException
	{
		if (prepared)
		{
			return;
		}
		prepared = true;
		QueryContext query = (QueryContext)context.getAttribute("query");
		for (int i = 0; i < mappers.size(); i++)
		{
			if (query != null && query.getStatement().getType() == mapperTypes.get(i))
			{
				try
				{
					mappers.get(i).getDeclaredConstructor().newInstance().map(context);
				}
				catch (ReflectiveOperationException e)
				{
					throw ErrorUtil.wrap(e);
				}
			}
		}
	}
}
