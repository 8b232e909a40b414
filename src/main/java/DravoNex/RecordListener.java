package DravoNex;

// Receives each record a request produces.
public interface RecordListener
{
	void processRecord(ResultContext record) throws QueryException;
}
