package DravoNex;

public interface QueryProcessor
{
    void process(QueryContext paramQueryContext)
      throws Exception;
    
    void finish()
      throws Exception;
}
