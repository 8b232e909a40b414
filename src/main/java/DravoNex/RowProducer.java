package DravoNex;

// A RowSource with column metadata.
public interface RowProducer extends RowSource
{
	String getColumnKey();

	// The index-th column, or null past the end.
	ColumnMeta getColumn(String key, int index);
}
