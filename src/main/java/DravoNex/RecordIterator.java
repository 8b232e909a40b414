package DravoNex;

/**
 * Iterator that merges incoming rows into a record, choosing the row by key comparison.
 */
public class RecordIterator extends BaseIterator
{
    // Public constructor
    //------------------------------------------------------------------------------------------------------------------
    public RecordIterator(ExecContext scope, ColumnMeta columnMeta, RowSource cursor)
    {
        super(scope, columnMeta, cursor);
    }
    
    @Override
    public boolean isParallel() { return true; }

    /**
     * Merges the new row into a record; the new row is taken when the record is empty or compares greater on the key,
     * otherwise the record keeps its own row.
     * @param record a Record instance representing the record the new row should be merged into.
     * @param newRow the new row to merge
     * @return the merged record
     */
    @Override
    protected DataRow applyRecord(Record record, DataRow newRow) throws Exception
    {
        // The first row for a record is taken without comparing keys.
        if (record.isEmpty())
        {
            record.setRow(newRow.toRow());
        }
        else
        {
            // Only a positive compare result replaces the row. On zero the record keeps its row,
            // so among equal keys the earlier row stays.
            if (record.compare(newRow, this.getKey()) > 0)
                record.setRow(newRow.toRow());
            else
                record.setRow(record.toRow());
        }
        
        return record;
    }

}
