package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class QueryContextTest
{
	@Test
	void parsesStatementsIntoTheModel() throws Exception
	{
		SelectStatement s = QueryContext.parse("SELECT a.Name, COUNT(*) FROM [Accounts] a WHERE (Name = 'B''s' OR NOT Type LIKE 'B%') AND UID IN ('u1', 'u2') ORDER BY Name LIMIT 10").getStatement();
		assertEquals("Accounts", ((ForeignKeyConstraint)s.getColumns().get(0)).getTableRef().getTable());
		assertTrue(((FunctionCall)s.getColumns().get(1)).getArguments().isEmpty());
		LogicalFilter where = (LogicalFilter)s.getWhere();
		assertInstanceOf(ValueList.class, ((ComparisonFilter)where.getRight()).getRight());
		LogicalFilter or = (LogicalFilter)where.getLeft();
		assertEquals("B's", ((ComparisonFilter)or.getLeft()).getRight().getName());
		assertInstanceOf(ComparisonFilter.class, ((NotFilter)or.getRight()).getOperand());
		assertEquals(2, s.getClientSideFilters().size());
		assertEquals(10, s.getRowLimit().valueOr(0));
		assertEquals("Accounts", s.getOrderBy().get(0).getTableName());

		s = QueryContext.parse("INSERT INTO [T#CACHE] (a, [b]) VALUES ('c1', 10.5)").getStatement();
		assertEquals("T#CACHE b 10.5", s.getTable().getTable() + " " + s.getColumns().get(1).getName() + " " + s.getColumns().get(1).getExpression().asString(""));
		s = QueryContext.parse("UPDATE Accounts SET Name = 'Cash' WHERE UID = 'u1'").getStatement();
		assertEquals("Name UID", s.getColumns().get(0).getName() + " " + ((ComparisonFilter)s.getCriteria().getFilter()).getColumnName());
		assertThrows(QueryException.class, () -> QueryContext.parse("SELEC * FROM"));
		assertThrows(QueryException.class, () -> QueryContext.parse("INSERT INTO Accounts (Name, Type) VALUES ('Cash')"));
		s = QueryContext.parse("SELECT * FROM T WHERE x = 100 AND y = 3000000000").getStatement();
		where = (LogicalFilter)s.getWhere();
		assertEquals("4 -5", ((LiteralExpression)((ComparisonFilter)where.getLeft()).getRight()).getColumnInfo(null).dataType + " " + ((LiteralExpression)((ComparisonFilter)where.getRight()).getRight()).getColumnInfo(null).dataType);
	}
}
