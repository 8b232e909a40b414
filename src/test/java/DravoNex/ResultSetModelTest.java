package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class ResultSetModelTest
{
	@Test
	void collectsColumnsAndRows() throws Exception
	{
		ResultSetModel table = new ResultSetModel(ColumnRef.parse("[Lines#TEMP]").build(), null);
		assertTrue(table.addColumn("Description"));
		assertFalse(table.addColumn("DESCRIPTION"));
		assertTrue(table.addColumn("Total"));
		assertEquals(1, table.getColumnIndex("total"));
		assertEquals(1, table.getColumns()[1].getOrdinal());
		table.addSourceFromVector(new Vector<Object>(List.of("Pens", "12.5")));
		assertEquals("12.5", table.getSources().get(0).getValue("TOTAL"));

		ResultSetModel rows = new ResultSetModel(ColumnRef.of(null, null, "Accounts").build(), null);
		ResultContext row = FunctionExpressionTest.row("UID", "u1");
		row.setValue("Name", "Bank");
		rows.addSource(row);
		assertEquals("Name", rows.getColumnList().get(1).getName());
	}
}
