package DravoNex;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

// Reads every row of an executed statement, then closes it.
public class StatementRowReader extends MemoryRowReader
{
	public StatementRowReader(SQLiteStatement statement, SQLiteResultSet result) throws Exception
	{
		super(null);
		try
		{
			ResultSet resultSet = result.resultSet;
			ResultSetMetaData meta = resultSet.getMetaData();
			int count = meta.getColumnCount();
			for (int i = 0; i < count; i++)
			{
				this.indexMap.put(meta.getColumnName(i + 1).toLowerCase(), i);
			}
			while (resultSet.next())
			{
				Vector values = new Vector(count);
				for (int i = 0; i < count; i++)
				{
					values.add(resultSet.getObject(i + 1));
				}
				this.rows.add(new ResultContext(this.indexMap, values));
			}
		}
		finally
		{
			result.close();
			statement.close();
		}
	}
}
