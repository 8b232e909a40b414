/*
 * Evaluates a SQL function call by looking up its UserDefinedFunction through the evaluation
 * context on first use and caching it. `evaluate` either reads the value of a matching result-set
 * column or evaluates every argument into a reused array and invokes the function with a private
 * context that carries the result type. `getColumnInfo` works out that result type once and caches
 * it. Because `values`, `context`, `implementation` and `resultType` are stored on the instance,
 * every evaluation of one expression shares them.
 */
package DravoNex;

import java.util.List;

public class FunctionExpression extends ExpressionBase {
    /**
     * Sized once to the argument count and overwritten on each evaluation.
     */
    protected final Object[] values;
    protected final FunctionCall function;
    private final String name;
    private final List<Expression> arguments;
    private UserDefinedFunction implementation;
    private SQLiteColumnInfo resultType;
    /**
     * Created lazily by `evalContext` from the first caller's data source.
     */
    private EvalContext context;

    public FunctionExpression(FunctionCall function, String name, List<Expression> arguments) {
        this.function = function;
        this.name = name;
        this.arguments = arguments;
        this.implementation = null;
        this.values = new Object[this.arguments == null ? 0 : this.arguments.size()];
        this.context = null;
    }

    @Override
    public Object evaluate(EvalContext context, DataRow row) throws Exception
    {
        Object result = null;

        UserDefinedFunction userFunction = getImplementation(context);
        // Such functions take their value from the row at the matching column's ordinal, and their
        // arguments are never evaluated.
        if (userFunction.readsFromResultSet()) {
            ColumnMeta column = context.findColumn(this.function);

            if (column == null) {
                throw ErrorFactory.create(ErrorCategory.SQL, "Unable to find the '{0}' column in the ResultSet.", new Object[] { this.function.getName() });
            }

            return row.getValue(column.getOrdinal());
        }

        int[] argumentTypes = null;
        if ((userFunction instanceof TypedArgumentsFunction)) {
            argumentTypes = ((TypedArgumentsFunction)userFunction).getArgumentTypes();
        }

        for (int i = 0; i < this.values.length; i++) {
            Expression argument = this.arguments.get(i);

            // A null argument slot passes null to the function.
            Object value = argument == null ? null : argument.evaluate(context, row);

            // A VARCHAR literal passed where the function expects TIMESTAMP (93) is converted first.
            if ((argumentTypes != null) && (i < argumentTypes.length) && (context.convertsDates()) && ((argument instanceof LiteralExpression)) && (argument.getColumnInfo(context).dataType == java.sql.Types.VARCHAR) && (argumentTypes[i] == java.sql.Types.TIMESTAMP) && ((value instanceof String)))
            {
                value = context.getConverter().toTimestamp(value, null);
            }

            this.values[i] = value;
        }
        EvalContext functionContext = evalContext(context);
        // The result type is visible only while `invoke` runs; the finally block clears it even
        // when the call throws.
        functionContext.setResultType(getColumnInfo(context));
        try {
            result = userFunction.invoke(functionContext, this.values);
        } finally {
            functionContext.setResultType(null);
        }
        return result;
    }

    @Override
    public SQLiteColumnInfo getColumnInfo(EvalContext context) throws Exception
    {
        // Computed once, in this order: the function's fixed return type; else a matching
        // result-set column; else the first non-null argument with a known type. If none applies,
        // TypeSizes is asked for sizes of `returnType`, even when it is -99.
        if (this.resultType == null) {
            DataSource dataSource = context.getDataSource();

            UserDefinedFunction userFunction = getImplementation(context);

            // `values` holds whatever the last `evaluate` stored, or all nulls if none has run
            // yet.
            int returnType = userFunction.getReturnType(this.values);
            // -99 means the function does not fix its result type.
            if (-99 == returnType) {
                ColumnMeta column;
                if (userFunction.readsFromResultSet()) {
                    column = context.findColumn(this.function);
                    if (column != null) {
                        this.resultType = new SQLiteColumnInfo(column.getDataType(), column.getColumnSize(), column.getPrecision(), column.getScale());
                    }
                }

                if ((this.resultType == null) && (userFunction.inheritsArgumentType()) && 
                        (this.arguments != null)) {
                    for (int k = 0; k < this.arguments.size(); k++) {
                        Expression argument = this.arguments.get(k);
                        if (argument == null) continue;

                        SQLiteColumnInfo argumentType = argument.getColumnInfo(context);
                        if (-99 != argumentType.dataType) {
                            this.resultType = argumentType;
                            break;
                        }

                    }

                }

            }

            if (this.resultType == null) {
                int[] sizes = TypeSizes.forType(dataSource, returnType, null, null, null, false);

                this.resultType = new SQLiteColumnInfo(returnType, sizes[0], sizes[1], sizes[2]);
            }
        }

        return this.resultType;
    }

    @Override
    public UserDefinedFunction getImplementation(EvalContext context) throws Exception {
        // The first successful lookup is kept and reused for every later context. A failed lookup
        // throws and is retried on the next call.
        if (this.implementation == null) {
            this.implementation = context.findFunction(this.function);
            if (this.implementation == null) {
                throw ErrorFactory.create(ErrorCategory.SQL, "The function '{0}' is not supported.", new Object[] { this.name });
            }

        }

        return this.implementation;
    }

    @Override
    public boolean isDeterministic() throws Exception {
        boolean deterministic = true;
        if (this.implementation != null) {
            deterministic = this.implementation.isDeterministic();
        }

        if (deterministic && this.arguments != null) {
            for (Expression argument : this.arguments) {
                if ((argument != null) && 
                        (argument.isDeterministic())) continue;
                deterministic = false;
                break;
            }
        }

        return deterministic;
    }

    protected int argumentCount() {
        if (this.arguments != null) return this.arguments.size();
        return 0;
    }

    protected Expression argumentAt(int index) {
        return this.arguments.get(index);
    }

    /**
     * The first caller's data source stays fixed for every later call.
     */
    protected EvalContext evalContext(EvalContext callerContext) {
        if (this.context == null) {
            this.context = new SQLiteEvalContext(callerContext.getDataSource());
        }

        return this.context;
    }
}
