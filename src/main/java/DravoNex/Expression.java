package DravoNex;

public interface Expression
{
	Object evaluate(EvalContext context, DataRow row) throws Exception;

	SQLiteColumnInfo getColumnInfo(EvalContext context) throws Exception;

	boolean isDeterministic() throws Exception;
}
