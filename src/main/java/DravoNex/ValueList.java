package DravoNex;

// The value list of an IN condition.
public class ValueList extends IndexEntry
{
	public ValueList()
	{
		super(null, null);
	}
}
