package DravoNex;

// What an expression needs while it is evaluated: the connection, the result columns, the functions and a value converter.
public interface EvalContext
{
	ValueConverter getConverter();

	// The result type of the running function.
	void setResultType(SQLiteColumnInfo type);

	DataSource getDataSource();

	// The result column named by the entry's alias or column, or null.
	ColumnMeta findColumn(IndexEntry entry);

	// Whether VARCHAR literals are converted for TIMESTAMP arguments.
	boolean convertsDates();

	UserDefinedFunction findFunction(FunctionCall call);
}
