/*
 * Supplies batches of result records; can be enabled, disabled and reset.
 */
package DravoNex;

import java.util.List;

/**
 * Provides rows for iteration.
 */
public interface RowSource
{
    void setEnabled(boolean enabled);
    void reset();
    List<ResultContext> fetchRecords() throws Exception;
}
