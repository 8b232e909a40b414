package DravoNex;

import java.sql.PreparedStatement;
import java.sql.SQLException;

// A statement prepared by a SQLiteSource; a memory table source keeps only its query.
public class SQLiteStatement
{
	final QueryContext query;
	final PreparedStatement statement;

	public SQLiteStatement(QueryContext query, PreparedStatement statement)
	{
		this.query = query;
		this.statement = statement;
	}

	public void close() throws SQLException
	{
		if (this.statement != null)
		{
			this.statement.close();
		}
	}
}
