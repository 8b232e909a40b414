package DravoNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class PushDownPlanTest
{
	static SelectStatement statement;

	static QueryPlan plan(String sql) throws Exception
	{
		statement = QueryContext.parse(sql).getStatement();
		return new QueryFilterVisitor().visit(new ServiceDataSource(new Properties()), statement, null);
	}

	@Test
	void plansWhatMyobRunsAndWhatStaysLocal() throws Exception
	{
		QueryPlan plan = plan("SELECT COUNT(*) FROM Accounts");
		assertEquals(PlanType.Full, plan.type);
		assertTrue(plan.pushed.get(0) instanceof FunctionCall);
		assertTrue(plan("SELECT COUNT(*) FROM AccountBudgetItems").local.get(0) instanceof FunctionCall);

		plan = plan("SELECT * FROM Timesheets WHERE StartDate >= '2024-01-01' AND StartDate < '2024-02-01' AND Name = 'x' LIMIT 100");
		LogicalFilter where = (LogicalFilter)statement.getWhere();
		LogicalFilter first = (LogicalFilter)where.getLeft();
		assertEquals(PlanType.Partial, plan.type);
		assertTrue(plan.pushed.contains(first.getLeft()));
		assertEquals(List.of(first.getRight(), where.getRight()), plan.local);
		assertEquals(plan.local, plan.localFilters);
		assertEquals(plan.local, statement.getClientSideFilters());
		assertTrue(plan.pagingPushed);
		plan = plan("SELECT * FROM Timesheets WHERE StartDate >= '2024-01-01' OR EndDate <= '2024-02-01'");
		assertEquals(List.of(statement.getWhere()), plan.localFilters);
		assertEquals(plan.localFilters, plan.local);

		plan = plan("SELECT * FROM SaleInvoiceItems WHERE InvoiceType IN ('Item', 'Service') AND Description IN ('a')");
		LogicalFilter in = (LogicalFilter)statement.getWhere();
		assertEquals(FilterHint.Level.Ultimate, plan.hints.get(in.getLeft()).level);
		assertEquals(-1, plan.hints.get(in.getLeft()).value);
		assertEquals(List.of(((ComparisonFilter)in.getLeft()).getRight()), plan.localFilters);
		assertEquals(List.of(in.getLeft(), in.getRight()), plan.local);
		assertEquals(1, plan("SELECT * FROM Accounts WHERE CompanyFileId IN ('f')").hints.size());

		plan = plan("SELECT * FROM Accounts WHERE UID IN (SELECT UID FROM Accounts) ORDER BY Name LIMIT 500");
		assertEquals(List.of(statement.getWhere()), plan.unsupported);
		assertEquals(List.of(statement.getWhere(), statement.getOrderBy().get(0)), plan.local);
		assertFalse(plan.pagingPushed);
		assertFalse(plan("SELECT * FROM AccountBudgetItems ORDER BY Name LIMIT 10").pagingPushed);

		plan = plan("SELECT * FROM Nowhere");
		assertEquals(PlanType.None, plan.type);
		assertNotNull(plan.error);
	}
}
