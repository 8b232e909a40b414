/*
 * Callback contract: process receives one QueryContext, finish takes none; either may throw.
 */
package DravoNex;

public interface QueryProcessor
{
    void process(QueryContext query)
      throws Exception;
    
    void finish()
      throws Exception;
}
