package DravoNex;

import java.util.List;

public class FunctionExpression extends ExpressionBase {
    protected final Object[] values;
    protected final FunctionCall function;
    private final String name;
    private final List<Expression> arguments;
    private UserDefinedFunction implementation;
    private SQLiteColumnInfo resultType;
    private EvalContext context;

    public FunctionExpression(FunctionCall paramFunction, String paramString, List<Expression> paramList) {
        this.function = paramFunction;
        this.name = paramString;
        this.arguments = paramList;
        this.implementation = null;
        this.values = new Object[this.arguments == null ? 0 : this.arguments.size()];
        this.context = null;
    }

    @Override
    public Object evaluate(EvalContext paramICatalystRow, DataRow paramISQLiteResultSet) throws Exception
    {
        Object localObject1 = null;

        UserDefinedFunction localIUserDefinedFunctionImplementation = getImplementation(paramICatalystRow);
        if (localIUserDefinedFunctionImplementation.readsFromResultSet()) {
            ColumnMeta localIndexEntry = paramICatalystRow.findColumn((IndexEntry)this.function);

            if (localIndexEntry == null) {
                throw ErrorFactory.create(ErrorCategory.SQL, "Unable to find the '{0}' column in the ResultSet.", new Object[] { this.function.getName() });
            }

            localObject1 = paramISQLiteResultSet.getValue(localIndexEntry.getOrdinal());
            return localObject1;
        }

        int[] localObject2 = null;
        if ((localIUserDefinedFunctionImplementation instanceof TypedArgumentsFunction)) {
            localObject2 = ((TypedArgumentsFunction)localIUserDefinedFunctionImplementation).getArgumentTypes();
        }

        for (int i = 0; i < this.values.length; i++) {
            Expression localIExpression = (Expression)this.arguments.get(i);

            Object localObject3 = localIExpression == null ? null : localIExpression.evaluate(paramICatalystRow, paramISQLiteResultSet);

            // A VARCHAR literal passed where the function expects TIMESTAMP (93) is converted first.
            if ((localObject2 != null) && (i < localObject2.length) && (paramICatalystRow.convertsDates()) && ((localIExpression instanceof LiteralExpression)) && (localIExpression.getColumnInfo(paramICatalystRow).dataType == 12) && (localObject2[i] == 93) && ((localObject3 instanceof String)))
            {
                localObject3 = paramICatalystRow.getConverter().toTimestamp(localObject3, (DateTimeValue)null);
            }

            this.values[i] = localObject3;
        }
        EvalContext localISQLiteEvalContext = evalContext(paramICatalystRow);
        localISQLiteEvalContext.setResultType(getColumnInfo(paramICatalystRow));
        try {
            localObject1 = localIUserDefinedFunctionImplementation.invoke(localISQLiteEvalContext, this.values);
        } finally {
            localISQLiteEvalContext.setResultType((SQLiteColumnInfo)null);
        }
        return localObject1;
    }

    @Override
    public SQLiteColumnInfo getColumnInfo(EvalContext paramICatalystRow) throws Exception
    {
        if (this.resultType == null) {
            DataSource localIRelationalDbConnection = paramICatalystRow.getDataSource();

            UserDefinedFunction localIUserDefinedFunctionImplementation = getImplementation(paramICatalystRow);

            int i = localIUserDefinedFunctionImplementation.getReturnType(this.values);
            // -99 means the function does not fix its result type.
            if (-99 == i) {
                ColumnMeta localIndexEntry;
                if (localIUserDefinedFunctionImplementation.readsFromResultSet()) {
                    localIndexEntry = paramICatalystRow.findColumn((IndexEntry)this.function);
                    if (localIndexEntry != null) {
                        this.resultType = new SQLiteColumnInfo(localIndexEntry.getDataType(), localIndexEntry.getColumnSize(), localIndexEntry.getPrecision(), localIndexEntry.getScale());
                    }
                }

                if ((this.resultType == null) && (localIUserDefinedFunctionImplementation.inheritsArgumentType()) && 
                        (this.arguments != null)) {
                    for (int k = 0; k < this.arguments.size(); k++) {
                        Expression localIExpression = (Expression)this.arguments.get(k);
                        if (localIExpression == null) continue;

                        SQLiteColumnInfo localISQLiteColumnInfo = localIExpression.getColumnInfo(paramICatalystRow);
                        if (-99 != localISQLiteColumnInfo.dataType) {
                            this.resultType = localISQLiteColumnInfo;
                            break;
                        }

                    }

                }

            }

            if (this.resultType == null) {
                int[] arrayOfInt = TypeSizes.forType(localIRelationalDbConnection, i, null, null, null, false);

                this.resultType = new SQLiteColumnInfo(i, arrayOfInt[0], arrayOfInt[1], arrayOfInt[2]);
            }
        }

        return this.resultType;
    }

    @Override
    public UserDefinedFunction getImplementation(EvalContext paramICatalystRow) throws Exception {
        if (this.implementation == null) {
            this.implementation = paramICatalystRow.findFunction(this.function);
            if (this.implementation == null) {
                throw ErrorFactory.create(ErrorCategory.SQL, "The function '{0}' is not supported.", new Object[] { this.name });
            }

        }

        return this.implementation;
    }

    @Override
    public boolean isDeterministic() throws Exception {
        boolean bool = true;
        if (this.implementation != null) {
            bool = this.implementation.isDeterministic();
        }

        if (bool && this.arguments != null) {
            for (Expression localIExpression : this.arguments) {
                if ((localIExpression != null) && 
                        (localIExpression.isDeterministic())) continue;
                bool = false;
                break;
            }
        }

        return bool;
    }

    protected int argumentCount() {
        if (this.arguments != null) return this.arguments.size();
        return 0;
    }

    protected Expression argumentAt(int paramInt) {
        return (Expression)this.arguments.get(paramInt);
    }

    protected EvalContext evalContext(EvalContext paramICatalystRow) {
        if (this.context == null) {
            this.context = new SQLiteEvalContext(paramICatalystRow.getDataSource());
        }

        return this.context;
    }
}
