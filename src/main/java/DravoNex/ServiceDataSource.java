package DravoNex;

import java.util.Hashtable;
import java.util.Properties;

// The MYOB AccountRight connection.
public class ServiceDataSource extends DataSource
{
	private final Hashtable<String, TableInfo> tables = new Hashtable<String, TableInfo>();
	ResultSetModel lastInsert;

	public ServiceDataSource(Properties properties)
	{
		super(properties);
	}

	@Override
	public TableInfo getTableInfo(String table) throws QueryException
	{
		TableInfo info = tables.get(table.toLowerCase());
		return info != null ? info : super.getTableInfo(table);
	}

	public void putTable(TableInfo table)
	{
		tables.put(table.getName().toLowerCase(), table);
	}

	// Lower-case table name -> TableInfo of every FROM table.
	public Hashtable<String, TableInfo> getTableInfos(SelectStatement statement) throws QueryException
	{
		Hashtable<String, TableInfo> infos = new Hashtable<String, TableInfo>();
		for (ColumnRef table : statement.getTables())
		{
			infos.put(table.getTable().toLowerCase(), getTableInfo(table.getTable()));
		}
		return infos;
	}

	// The table and rows of this connection's last INSERT, or null.
	public ResultSetModel getLastInsert()
	{
		return lastInsert;
	}

	// The program's start for a statement: a SELECT's rows are added to the list.
	public int execute(QueryContext query, java.util.List<ResultContext> rows) throws Exception
	{
		if (query.getStatement().getType() == StatementType.SELECT)
		{
			return new XmlQueryExecutor().execute(this, query, rows);
		}
		throw ErrorFactory.create("Statement type '{0}' is not supported.", query.getStatement().getType());
	}
}
