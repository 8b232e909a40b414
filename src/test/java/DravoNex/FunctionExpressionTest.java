package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class FunctionExpressionTest
{
	static ResultContext row(String name, Object value)
	{
		ResultContext row = new ResultContext();
		row.setValue(name, value);
		return row;
	}

	@Test
	void isNullTakesTheFirstArgumentsType() throws Exception
	{
		// T-SQL: the replacement takes the check expression's type, VARCHAR(3).
		ColumnMeta name = new ColumnMeta(0, null, null, "T", "Name", "Name", 12, null, 3, 3, 0, true, false, false, false, false, null, null);
		EvalContext context = new SQLiteEvalContext(new DataSource(new Properties()), new ColumnMeta[] { name });
		for (String[] check : new String[][] { { "'abcdef'", null, "abc" }, { "'abcdef'", "xy", "xy" }, { "NULL", null, null } })
		{
			FunctionCall call = (FunctionCall)QueryContext.parse("SELECT ISNULL(Name, " + check[0] + ") FROM T").getStatement().getColumns().get(0);
			List<Expression> arguments = call.getArguments().stream().map(a -> (Expression)a).toList();
			assertEquals(check[2], new IsNullFunction(call, arguments).evaluate(context, row("Name", check[1])));
		}
	}

	static FunctionExpression call(String name, String alias)
	{
		return new FunctionExpression(new FunctionCall(name, alias, List.of()), name, List.of());
	}

	@Test
	void callsFunctionsOfTheLibrary() throws Exception
	{
		ServiceDataSource myob = new ServiceDataSource(new Properties());
		EvalContext context = new SQLiteEvalContext(myob, new ColumnMeta[] { new ColumnMeta("n", "n") });
		assertNull(call("SCOPE_IDENTITY", null).evaluate(context, null));
		assertNull(call("SCOPE_IDENTITY", null).evaluate(new SQLiteEvalContext(new DataSource(new Properties())), null));
		assertEquals("The function 'FOO' is not supported.", assertThrows(QueryException.class, () -> call("FOO", null).evaluate(context, null)).getMessage());

		// A value the service computed is read from the function's result column.
		ScalarFunction.register(new ScalarFunction("PUSHED", -99, 0, 0)
		{
			public Object evaluate(EvalContext context, Object[] arguments) { return null; }
			public boolean readsFromResultSet() { return true; }
		});
		assertEquals(5, call("PUSHED", "n").evaluate(context, row("n", 5)));
	}
}
