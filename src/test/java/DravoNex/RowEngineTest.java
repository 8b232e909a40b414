package DravoNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class RowEngineTest
{
	// sqlite3's answer, one "a|b" line per row
	static List<String> sqlite(String sql) throws Exception
	{
		Process process = new ProcessBuilder("sqlite3", ":memory:", sql).start();
		return new String(process.getInputStream().readAllBytes()).lines().toList();
	}

	static ResultSetModel table(int[] reads, String columns, String... rows) throws Exception
	{
		ResultSetModel model = new ResultSetModel(ColumnRef.of(null, null, "s").build(), null)
		{
			@Override
			public List<ResultContext> fetchRecords()
			{
				reads[0]++;
				return super.fetchRecords();
			}
		};
		String[] names = columns.split(",");
		for (String name : names)
		{
			model.addColumn(name);
		}
		for (String row : rows)
		{
			ResultContext context = new ResultContext();
			for (int i = 0; i < names.length; i++)
			{
				context.setValue(names[i], row.split(",")[i]);
			}
			model.addSource(context);
		}
		return model;
	}

	static String text(DataRow... rows)
	{
		List<String> values = new ArrayList<String>();
		for (DataRow row : rows)
		{
			for (int i = 0; i < (row == null ? 1 : row.size()); i++)
			{
				values.add(row == null || row.getValue(i) == null ? "" : row.getValue(i).toString());
			}
		}
		return String.join("|", values);
	}

	static FunctionCall pivot(String... columns)
	{
		List<IndexEntry> arguments = new ArrayList<IndexEntry>();
		for (String column : columns)
		{
			arguments.add(new ForeignKeyConstraint(null, column, null));
		}
		return new FunctionCall("PIVOT", "p", arguments);
	}

	@Test
	void pivotCountsEachCategoryPerGroup() throws Exception
	{
		PivotTransform transform = new PivotTransform(pivot("_@@@PIVOT_COUNT_AGGREGATION@@@_", "A", "B"), table(new int[1], "g,cat", "g1,A", "g2,B", "g1,B", "g1,A", "g1,B"));
		transform.open(null);
		List<String> rows = new ArrayList<String>();
		for (ResultContext row : transform.fetchRecords())
		{
			rows.add(text(row));
		}
		String data = "CREATE TABLE s(g,cat); INSERT INTO s VALUES('g1','A'),('g2','B'),('g1','B'),('g1','A'),('g1','B');";
		assertEquals(sqlite(data + "SELECT g, SUM(cat='A'), SUM(cat='B') FROM s GROUP BY g"), rows);
		// The output columns are read by position: the row with the fewest B.
		assertEquals(sqlite(data + "SELECT g, SUM(cat='A'), SUM(cat='B') b FROM s GROUP BY g ORDER BY b LIMIT 1"),
			List.of(text(new RecordIterator(null, transform.getColumn(transform.getColumnKey(), 2), transform).iterate())));
	}

	@Test
	void pivotRejectsCallsWithoutDataOrSource() throws Exception
	{
		assertEquals("Wrong pivot data.", assertThrows(QueryException.class, () -> new PivotTransform(pivot("A"), table(new int[1], "g,cat"))).getMessage());
		assertEquals("Pivot column should be specified.", assertThrows(QueryException.class, () -> new PivotTransform(pivot("A", "B"), null).open(null)).getMessage());
	}

	@Test
	void recordIteratorKeepsRowWithSmallestKey() throws Exception
	{
		ResultSetModel source = table(new int[1], "id,amt", "a,30", "b,7", "c,12");
		DataRow row = new RecordIterator(null, source.getColumnList().get(1), source).iterate();
		assertEquals(sqlite("CREATE TABLE t(id,amt); INSERT INTO t VALUES('a',30),('b',7),('c',12); SELECT * FROM t ORDER BY amt LIMIT 1"), List.of(text(row)));
		assertNull(new RecordIterator(null, source.getColumnList().get(1), table(new int[1], "id,amt")).iterate());
	}

	@Test
	void bufferedJoinReadsInnerSourceOnce() throws Exception
	{
		String data = "CREATE TABLE o(k); CREATE TABLE i(k); INSERT INTO o VALUES(1),(2),(3),(2); INSERT INTO i VALUES(2),(1),(2),(9);";
		String[] queries = { "SELECT o.k, i.k FROM o JOIN i ON o.k=i.k", "SELECT o.k, i.k FROM o LEFT JOIN i ON o.k=i.k",
			"SELECT k, NULL FROM o WHERE EXISTS (SELECT 1 FROM i WHERE i.k=o.k)" };
		JoinType[] types = { JoinType.INNER, JoinType.LEFT, JoinType.LEFT_SEMI };
		for (int t = 0; t < types.length; t++)
		{
			List<String> expected = new ArrayList<String>(sqlite(data + queries[t]));
			Collections.sort(expected);
			int[] bufferedReads = new int[1];
			int[] plainReads = new int[1];
			List<String> buffered = new ArrayList<String>();
			for (DataRow[] pair : new BufferedFetcher(table(bufferedReads, "k", "2", "1", "2", "9")).join(table(new int[1], "k", "1", "2", "3", "2"), types[t], 0, 0))
			{
				buffered.add(text(pair));
			}
			List<String> plain = new ArrayList<String>();
			for (DataRow[] pair : new JoinFetcher(table(plainReads, "k", "2", "1", "2", "9")).join(table(new int[1], "k", "1", "2", "3", "2"), types[t], 0, 0))
			{
				plain.add(text(pair));
			}
			Collections.sort(buffered);
			Collections.sort(plain);
			assertEquals(expected, buffered, types[t].name());
			assertEquals(expected, plain, types[t].name());
			assertEquals(2, bufferedReads[0]);
			assertEquals(types[t] == JoinType.LEFT_SEMI ? 5 : 8, plainReads[0]);
		}
	}
}
