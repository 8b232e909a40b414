package DravoNex;

import java.util.List;

/**
 * Base of the iterators that fold the rows of a source into one record.
 */
public abstract class BaseIterator
{
	private final ColumnMeta key;
	private final RowSource cursor;

	public BaseIterator(ExecContext scope, ColumnMeta key, RowSource cursor)
	{
		this.key = key;
		this.cursor = cursor;
	}

	public ColumnMeta getKey()
	{
		return key;
	}

	public boolean isParallel()
	{
		return false;
	}

	protected abstract DataRow applyRecord(Record record, DataRow newRow) throws Exception;

	/**
	 * Reads every page of the source and returns the merged row, or null when the source has no rows.
	 */
	public DataRow iterate() throws Exception
	{
		Record total = new Record();
		cursor.reset();
		for (List<ResultContext> page = cursor.fetchRecords(); page != null && !page.isEmpty(); page = cursor.fetchRecords())
		{
			// a parallel iterator folds each page on its own, then merges it
			Record part = isParallel() ? new Record() : total;
			for (DataRow row : page)
			{
				applyRecord(part, row);
			}
			if (part != total)
			{
				applyRecord(total, part);
			}
		}
		return total.isEmpty() ? null : total.toRow();
	}
}
