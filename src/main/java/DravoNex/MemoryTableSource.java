package DravoNex;

import java.sql.JDBCType;
import java.util.Hashtable;
import net.sf.jsqlparser.statement.create.table.ColumnDefinition;
import net.sf.jsqlparser.statement.create.table.CreateTable;

// The connection's in-memory tables (plain and #TEMP bulk tables), each a ResultSetModel.
public class MemoryTableSource extends SQLiteSource
{
	private final Hashtable<String, ResultSetModel> tables = new Hashtable<String, ResultSetModel>();

	public ResultSetModel getTable(ColumnRef table) throws QueryException
	{
		return getTable(table, false);
	}

	public ResultSetModel getTable(ColumnRef table, boolean create) throws QueryException
	{
		String key = table.getFullName().toLowerCase();
		ResultSetModel model = this.tables.get(key);
		if (model == null && create)
		{
			model = new ResultSetModel(table, null);
			this.tables.put(key, model);
		}
		return model;
	}

	public ResultContext[] getRows(ColumnRef table) throws QueryException
	{
		ResultSetModel model = getTable(table);
		return model == null ? new ResultContext[0] : model.getSources().toArray(new ResultContext[0]);
	}

	public void dropTable(ResultSetModel table)
	{
		this.tables.values().remove(table);
	}

	@Override
	public ColumnMeta[] getColumns(String catalog, String schema, String table, String columnPattern) throws Exception
	{
		ResultSetModel model = getTable(ColumnRef.of(catalog, schema, table).build());
		return model == null ? new ColumnMeta[0] : model.getColumns();
	}

	@Override
	public SQLiteStatement prepare(CatalystQueryDefinition definition)
	{
		return new SQLiteStatement(definition.getQuery(), null);
	}

	// Only CREATE TABLE runs here: a new table with a column per definition.
	@Override
	public SQLiteResultSet execute(SQLiteStatement statement, PreparedData data, int maxRows) throws Exception
	{
		if (!(statement.query.getParsed() instanceof CreateTable))
		{
			throw ErrorFactory.create(ErrorCategory.BULK, "Feature is not supported.");
		}
		ColumnRef table = statement.query.getTable();
		ResultSetModel model = getTable(table, true);
		for (ColumnDefinition definition : ((CreateTable)statement.query.getParsed()).getColumnDefinitions())
		{
			// The parser gives the type with its arguments, e.g. "DECIMAL (10, 2)".
			String[] type = definition.getColDataType().toString().split("[\\s(),]+");
			// INT and DEC are the short forms of INTEGER and DECIMAL
			String name = type[0].toUpperCase().replaceFirst("^INT$", "INTEGER").replaceFirst("^DEC$", "DECIMAL");
			int dataType = JDBCType.valueOf(name).getVendorTypeNumber();
			int size = type.length > 1 ? Integer.parseInt(type[1]) : 0;
			int scale = type.length > 2 ? Integer.parseInt(type[2]) : 0;
			model.addColumn(new ColumnMeta(model.getColumnCount(), table.getCatalog(), table.getSchema(), table.getTable(),
					SettingsUtil.normalizeName(definition.getColumnName()), dataType, size, size, scale, false, false, false, true, false, false, false, null, null, null));
		}
		return new SQLiteResultSet(null);
	}
}
