package DravoNex;

import java.util.List;

public class ValueList extends IndexEntry
{
	private final List<IndexEntry> values;

	public ValueList(List<IndexEntry> values)
	{
		super(null, null);
		this.values = values;
	}

	public List<IndexEntry> getValues()
	{
		return values;
	}
}
