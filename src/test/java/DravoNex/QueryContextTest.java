package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class QueryContextTest
{
	@Test
	void parsesStatementsIntoTheModel() throws Exception
	{
		SelectStatement select = QueryContext.parse("SELECT a.Name, COUNT(*) AS n FROM [Accounts] a WHERE (Name = 'B''s' OR NOT Type LIKE 'B%') AND Balance >= -2.5 AND UID IN ('u1', 'u2') ORDER BY Name DESC LIMIT 10").getStatement();
		assertEquals("Accounts", ((ForeignKeyConstraint)select.getColumns().get(0)).getTableRef().getTable());
		assertTrue(((FunctionCall)select.getColumns().get(1)).getArguments().isEmpty());
		assertEquals("n", QueryContext.parse("SELECT COUNT(*) AS n FROM Accounts").getStatement().getCountAlias());
		LogicalFilter where = (LogicalFilter)select.getWhere();
		assertEquals(2, ((ValueList)((ComparisonFilter)where.getRight()).getRight()).getValues().size());
		LogicalFilter or = (LogicalFilter)((LogicalFilter)where.getLeft()).getLeft();
		assertEquals("B's", ((LiteralExpression)((ComparisonFilter)or.getLeft()).getRight()).getValue());
		assertTrue(((NotFilter)or.getRight()).getOperand() instanceof ComparisonFilter);
		assertEquals(new java.math.BigDecimal("-2.5"), ((LiteralExpression)((ComparisonFilter)((LogicalFilter)where.getLeft()).getRight()).getRight()).getValue());
		assertEquals(2, select.getClientSideFilters().size());
		assertEquals(10, select.getRowLimit().valueOr(0));
		assertEquals("Accounts", select.getOrderBy().get(0).getTableName());

		QueryContext insert = QueryContext.parse("INSERT INTO [SaleInvoices] (CustomerUID, Total) VALUES ('c1', 10.5)");
		assertEquals(StatementType.INSERT, insert.getStatement().getType());
		assertEquals("10.5", insert.getStatement().getColumns().get(1).getExpression().evaluate().asString(""));
		QueryContext update = QueryContext.parse("UPDATE Accounts SET Name = 'Cash' WHERE UID = 'u1'");
		assertEquals("Name", update.getStatement().getColumns().get(0).getName());
		assertEquals("UID", ((ComparisonFilter)update.getFilter().getFilter()).getColumnName());
		assertEquals("T#CACHE", QueryContext.parse("INSERT INTO [T#CACHE] ([a], [b]) VALUES (@0, @1)").getTable().getTable());
		assertThrows(QueryException.class, () -> QueryContext.parse("SELEC * FROM"));
	}
}
