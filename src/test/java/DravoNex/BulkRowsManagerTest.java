package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BulkRowsManagerTest
{
	private static BulkRowsManager manager(String cacheLocation)
	{
		Properties properties = new Properties();
		if (cacheLocation != null)
		{
			properties.setProperty("CacheLocation", cacheLocation);
		}
		return new BulkRowsManager(new BulkRowsRuntimeContext(new DataSource(properties)));
	}

	private static ColumnMeta column(String name, int type, int size)
	{
		return new ColumnMeta(0, null, null, "T", name, type, size, size, 0, false, false, false, true, false, false, false, null, null, null);
	}

	private static ResultContext row(String... pairs)
	{
		ResultContext row = new ResultContext();
		for (int i = 0; i < pairs.length; i += 2)
		{
			row.setValue(pairs[i], pairs[i + 1]);
		}
		return row;
	}

	private static String sqlite3(Path file, String sql) throws Exception
	{
		Process process = new ProcessBuilder("sqlite3", file.toString(), sql).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), out);
		return out;
	}

	@Test
	void memoryTable() throws Exception
	{
		BulkRowsManager m = manager(null);
		ColumnRef table = ColumnRef.parse("T").build();
		m.createTable("T", new ColumnMeta[] { column("Name", 12, 50), column("Total", 4, 10) });
		assertTrue(m.tableExists("T"));
		m.insertRow("T", row("Name", "a", "Total", "1"));
		m.insertRow("T#TEMP", row("Total", "2", "Name", "b"));
		ResultContext[] rows = m.getRows("T");
		assertEquals(2, rows.length);
		assertEquals("b", rows[1].getValue("Name"));
		RowReader reader = m.openReader(table);
		m.dropTable("T#TEMP");
		assertFalse(m.tableExists("T"));
		assertEquals(2, reader.getRowCount());
		assertTrue(reader.next());
		assertEquals("1", reader.getString(reader.findColumn("total")));
		assertFalse(reader.hasValue(reader.findColumn("nope")));
		m.createTable("T", new ColumnMeta[] { column("Name", 12, 50) });
		m.insertRow("T", row("Name", "c"));
		m.clearRows(table);
		assertEquals(0, m.getRows("T").length);
		MemoryTableSource source = new MemoryTableSource();
		source.execute(source.prepare(new CatalystQueryDefinition(QueryContext.parse("CREATE TABLE U (A INT, B DEC(5, 2))"), 1)), null, 0);
		ColumnMeta[] columns = source.getColumns(null, null, "U", null);
		assertEquals("4 3 5", columns[0].getDataType() + " " + columns[1].getDataType() + " " + columns[1].getColumnSize());
	}

	@Test
	void cacheTable(@TempDir Path dir) throws Exception
	{
		Path file = dir.resolve("cache.db");
		BulkRowsManager m = manager(file.toString());
		ColumnRef table = ColumnRef.parse("T#CACHE").build();
		m.createTable(table, new ColumnMeta[] { column("Name", 12, 50), column("Done", 16, 1), column("Total", 3, 10) });
		assertTrue(m.tableExists(table));
		m.insertRow(table, row("Name", "a", "Done", "Yes", "Total", "1.5"));
		m.insertRow(table, row("Name", "b", "Done", "no", "Total", "2"));
		assertEquals("a|1|1.5\nb|0|2\n", sqlite3(file, "select * from T"));
		assertEquals("CREATE TABLE [T] ([Name] VARCHAR(50), [Done] BOOLEAN(1), [Total] DECIMAL(10));\n", sqlite3(file, ".schema T"));
		RowReader reader = m.openReader(table);
		assertEquals(2, reader.getRowCount());
		assertTrue(reader.next() && reader.next());
		assertEquals("b", reader.getString(reader.findColumn("name")));
		assertEquals("b", m.getRows(table)[1].getValue("Name"));
		// a row without a value for the BOOLEAN column
		m.insertRow(table, row("Name", "c"));
		assertEquals("c||\n", sqlite3(file, "select * from T where Name = 'c'"));
		m.clearRows(table);
		assertEquals("0\n", sqlite3(file, "select count(*) from T"));
		m.dropTable(table);
		assertEquals("", sqlite3(file, ".tables"));
		assertFalse(m.tableExists(table));
	}

	@Test
	void resultsTable() throws Exception
	{
		BulkRowsManager m = manager(null);
		m.createResultsTable();
		m.insertRow(BulkRowsManager.lastResultInfo, row("Success", "true", "AffectedRows", "1"));
		ResultSetModel result = m.getLastResult().getTable();
		assertEquals(1, result.getSources().size());
		StringBuilder names = new StringBuilder();
		for (ColumnMeta column : result.getColumnList())
		{
			names.append(column.getName()).append('=').append(result.getSources().get(0).getValue(column.getName())).append(' ');
		}
		assertEquals("Success=true ErrorStatusCode=null ErrorMessage=null ErrorDescription=null AffectedRows=1 ", names.toString());
		// Without createResultsTable the results table is made with the same columns.
		result = manager(null).getLastResult().getTable();
		assertEquals(5, result.getColumns().length);
		assertEquals(0, result.getSources().size());
	}

	@Test
	void errors(@TempDir Path dir) throws Exception
	{
		BulkRowsManager m = manager(dir.resolve("cache.db").toString());
		ColumnRef missing = ColumnRef.parse("T#TEMP").build();
		assertEquals("The table [T] does not exist.", assertThrows(QueryException.class, () -> m.insertRow(missing, row("A", "1"))).getMessage());
		assertEquals("The table [T] does not exist.", assertThrows(QueryException.class, () -> m.addRows(ColumnRef.parse("T").build(), new java.util.Vector())).getMessage());
		assertEquals("Unable to retrieve columns for table [X].", assertThrows(QueryException.class, () -> m.insertRow("X#CACHE", row("A", "1"))).getMessage());
	}
}
