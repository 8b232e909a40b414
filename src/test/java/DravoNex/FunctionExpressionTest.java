package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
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
		// T-SQL ISNULL: the replacement is converted to the check expression's type, VARCHAR(3) cuts 'abcdef' to 'abc'.
		ColumnMeta name = new ColumnMeta(0, null, null, "T", "Name", "Name", 12, null, 3, 3, 0, true, false, false, false, false, null, null);
		EvalContext context = new SQLiteEvalContext(new DataSource(new Properties()), new ColumnMeta[] { name });
		for (String[] check : new String[][] { { "'abcdef'", null, "abc" }, { "'abcdef'", "xy", "xy" }, { "NULL", null, null } })
		{
			FunctionCall call = (FunctionCall)QueryContext.parse("SELECT ISNULL(Name, " + check[0] + ") FROM T").getStatement().getColumns().get(0);
			List<Expression> arguments = call.getArguments().stream().map(a -> (Expression)a).collect(Collectors.toList());
			assertEquals(check[2], new IsNullFunction(call, arguments).evaluate(context, row("Name", check[1])));
		}
	}

	@Test
	void callsFunctionsOfTheLibrary() throws Exception
	{
		ServiceDataSource myob = new ServiceDataSource(new Properties());
		FunctionExpression scope = new FunctionExpression(new FunctionCall("SCOPE_IDENTITY", null, List.of()), "SCOPE_IDENTITY", List.of());
		assertNull(scope.evaluate(new SQLiteEvalContext(myob), null));
		assertNull(scope.evaluate(new SQLiteEvalContext(new DataSource(new Properties())), null));
		myob.lastInsert = new ResultSetModel(ColumnRef.of(null, null, "Accounts").build(), null);
		myob.lastInsert.addSource(row("uid", "4f1c"));
		assertEquals("4f1c", scope.evaluate(new SQLiteEvalContext(myob), null));

		FunctionExpression foo = new FunctionExpression(new FunctionCall("FOO", null, List.of()), "FOO", List.of());
		assertEquals("The function 'FOO' is not supported.", assertThrows(QueryException.class, () -> foo.evaluate(new SQLiteEvalContext(myob), null)).getMessage());

		// A function whose value the service computed is read from its result column.
		ScalarFunction.register(new ScalarFunction("SERVERCOUNT", -99, 0, 0)
		{
			public Object evaluate(EvalContext context, Object[] arguments) { return null; }
			public boolean readsFromResultSet() { return true; }
		});
		ColumnMeta n = new ColumnMeta("n", "n");
		FunctionExpression count = new FunctionExpression(new FunctionCall("SERVERCOUNT", "n", List.of()), "SERVERCOUNT", List.of());
		assertEquals(5, count.evaluate(new SQLiteEvalContext(myob, new ColumnMeta[] { n }), row("n", 5)));
		assertEquals(12, count.getColumnInfo(new SQLiteEvalContext(myob, new ColumnMeta[] { n })).dataType);
	}
}
