package DravoNex;

// The `*` select item.
public class PrimaryKeyConstraint extends IndexEntry
{
	public PrimaryKeyConstraint()
	{
		super("*", null);
	}
}
