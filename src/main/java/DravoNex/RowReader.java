package DravoNex;

public interface RowReader
{
	int getRowCount();

	boolean next();

	int findColumn(String name);

	boolean hasValue(int index);

	String getString(int index);
}
