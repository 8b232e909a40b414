package DravoNex;

// A row of values read by position.
public interface DataRow
{
	Object getValue(int index);

	int size();

	// A mutable row returns a detached copy.
	default DataRow toRow()
	{
		return this;
	}
}
