package DravoNex;

// A node of a WHERE tree.
public interface FilterNode
{
	default RowLimit getRowLimit()
	{
		return RowLimit.NONE;
	}
}
