package DravoNex;

import java.sql.ResultSet;
import java.sql.SQLException;

// The rows of an executed SQLiteStatement; none for a statement that returns no rows.
public class SQLiteResultSet
{
	final ResultSet resultSet;

	public SQLiteResultSet(ResultSet resultSet)
	{
		this.resultSet = resultSet;
	}

	public void close() throws SQLException
	{
		if (this.resultSet != null)
		{
			this.resultSet.close();
		}
	}
}
