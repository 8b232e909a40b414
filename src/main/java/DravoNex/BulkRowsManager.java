package DravoNex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class BulkRowsManager {
    public static ColumnRef lastResultInfo = ColumnRef.parse("LastResultInfo").build();
    public List<ColumnMeta> columns;
    private BulkRowsRuntimeContext context;

    public BulkRowsManager(BulkRowsRuntimeContext paramBulkRowsRuntimeContext) {
        this.context = paramBulkRowsRuntimeContext;
    }

    public List<ColumnMeta> getColumns() {
        if (this.columns == null) {
            this.columns = new ArrayList();
            ColumnMeta localBulkRowsColumn = null;
            localBulkRowsColumn = new ColumnMeta(0, null, null, "LastResultInfo", "Success", 16, 1, 1, 0, false, false, false,
                    true, false, false, false, null, null, null);
            this.columns.add(localBulkRowsColumn);
            localBulkRowsColumn = new ColumnMeta(1, null, null, "LastResultInfo", "ErrorStatusCode", 12, 10, 10, 0, false, false,
                    false, true, false, false, false, null, null, null);
            this.columns.add(localBulkRowsColumn);
            localBulkRowsColumn = new ColumnMeta(2, null, null, "LastResultInfo", "ErrorMessage", 12, 2000, 2000, 0, false,
                    false, false, true, false, false, false, null, null, null);
            this.columns.add(localBulkRowsColumn);
            localBulkRowsColumn = new ColumnMeta(3, null, null, "LastResultInfo", "ErrorDescription", 12, 2000, 2000, 0, false,
                    false, false, true, false, false, false, null, null, null);
            this.columns.add(localBulkRowsColumn);
            localBulkRowsColumn = new ColumnMeta(4, null, null, "LastResultInfo", "AffectedRows", 4, 10, 11, 0, false, false,
                    false, true, false, false, false, null, null, null);
            this.columns.add(localBulkRowsColumn);

            BulkRowsInfo localBulkRowsInfo = this.context.getBulkRowsInfo();
            if (localBulkRowsInfo != null) {
                ColumnMeta[] arrayOfBulkRowsColumn = localBulkRowsInfo.getColumns();
                if (arrayOfBulkRowsColumn != null) {
                    for (int i = 0; i < arrayOfBulkRowsColumn.length; i++) {
                        this.columns.add(arrayOfBulkRowsColumn[i]);
                    }
                }
            }
        }
        return this.columns;
    }

    public SQLiteSource getSource(String paramString) throws Exception {
        return getSource(ColumnRef.parse(paramString).build());
    }

    public SQLiteSource getSource(ColumnRef paramColumnRef) throws Exception {
        TableTarget localTableTarget = resolve(paramColumnRef);
        if (localTableTarget != null) {
            return localTableTarget.source;
        }
        return null;
    }

    public SQLiteStatement queryAll(ColumnRef paramColumnRef) throws Exception {
        this.context.getLogger().log(3, LogModules.BULK,
                "Query data from BulkRows table:" + paramColumnRef.getFullName());
        TableTarget localTableTarget = resolve(paramColumnRef);
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("SELECT * FROM ").append(quotedName(localTableTarget));
        CatalystQueryDefinition localCatalystQueryDefinition = new CatalystQueryDefinition(
                QueryContext.parse(localStringBuilder.toString()), 1);
        return localTableTarget.source.prepare(localCatalystQueryDefinition);
    }

    public ResultContext[] getRows(String paramString) throws Exception {
        return getRows(ColumnRef.parse(paramString).build());
    }

    public ResultContext[] getRows(ColumnRef paramColumnRef) throws Exception {
        TableTarget localTableTarget = resolve(paramColumnRef);
        if (!(localTableTarget.source instanceof MemoryTableSource)) {
            // a cache table's rows are read through a statement
            return ((MemoryRowReader)openReader(paramColumnRef)).rows.toArray(new ResultContext[0]);
        }

        this.context.getLogger().log(3, LogModules.BULK, "Query data from BulkRows table:" + paramColumnRef.getFullName());
        MemoryTableSource localTableSource = (MemoryTableSource)localTableTarget.source;

        return localTableSource.getRows(localTableTarget.table);
    }

    public RowReader openReader(ColumnRef paramColumnRef) throws Exception {
        TableTarget localTableTarget = resolve(paramColumnRef);
        if ((localTableTarget.source instanceof MemoryTableSource)) {
            this.context.getLogger().log(3, LogModules.BULK,
                    "Query data from BulkRows table:" + paramColumnRef.getFullName());

            MemoryTableSource localTableSource = (MemoryTableSource)localTableTarget.source;
            return new MemoryRowReader(localTableSource.getTable(localTableTarget.table, false));
        }

        SQLiteStatement localISQLiteStatement = queryAll(paramColumnRef);
        SQLiteResultSet localISQLiteResultSet;
        try {
            localISQLiteResultSet = getSource(paramColumnRef).execute(localISQLiteStatement, null,
                    0);
        } catch (Exception localException) {
            localISQLiteStatement.close();
            throw localException;
        }
        return new StatementRowReader(localISQLiteStatement, localISQLiteResultSet);
    }

    public void addRows(ColumnRef paramColumnRef, Vector paramVector) throws Exception {
        TableTarget localTableTarget = resolve(paramColumnRef);

        if ((localTableTarget.source instanceof MemoryTableSource)) {
            MemoryTableSource localODataTableSource = (MemoryTableSource)localTableTarget.source;

            ResultSetModel localViewTable = localODataTableSource.getTable(localTableTarget.table);

            if (localViewTable == null) {
                throw ErrorFactory.create(ErrorCategory.BULK, "The table [{0}] does not exist.", new Object[] {
                        paramColumnRef.getTable() });
            }
            localViewTable.addSourceFromVector(paramVector);
        } else {
            throw ErrorFactory.create(ErrorCategory.BULK, "Feature is not supported.");
        }
    }

    public void insertRow(String paramString, ResultContext paramCDataRow)
            throws Exception {
        insertRow(ColumnRef.parse(paramString).build(), paramCDataRow);
    }

    public void insertRow(ColumnRef paramColumnRef, ResultContext paramCDataRow) throws Exception {
        this.context.getLogger().log(3, LogModules.BULK,
                "Insert data to BulkRows table:" + paramColumnRef.getFullName());
        TableTarget localTableTarget = resolve(paramColumnRef);
        if ((localTableTarget.source instanceof MemoryTableSource)) {
            fillRow(localTableTarget, paramCDataRow);
        } else {
            ColumnMeta[] arrayOfColumnInfo = null;
            try {
                arrayOfColumnInfo = localTableTarget.source.getColumns(localTableTarget.table.getCatalog(),
                        localTableTarget.table.getSchema(), localTableTarget.table.getTable(), (String) null);
            } catch (Exception localException) {
                throw ErrorFactory.create(localException, ErrorCategory.BULK);
            }
            if ((arrayOfColumnInfo == null) || (arrayOfColumnInfo.length <= 0)) {
                throw ErrorFactory.create(ErrorCategory.BULK, "Unable to retrieve columns for table [{0}].", new Object[] {
                        localTableTarget.table.getFullName() });
            }

            StringBuilder localStringBuilder1 = new StringBuilder();
            StringBuilder localStringBuilder2 = new StringBuilder();
            PreparedData localPreparedData = new PreparedData();
            QueryParameter localParamter = null;
            for (ColumnMeta localColumnInfo : arrayOfColumnInfo) {
                if (localStringBuilder1.length() > 0) {
                    localStringBuilder1.append(", ");
                    localStringBuilder2.append(", ");
                }
                String str = localColumnInfo.getName();
                localStringBuilder1.append("[" + str + "]");

                String columnOrdinal = localPreparedData.size() + "";

                localStringBuilder2.append("@" + columnOrdinal);

                int dataType = localColumnInfo.getDataType();
                Object columnValue = convertValue(paramCDataRow.getValue(str),
                        dataType, 0);
                localParamter = new QueryParameter(columnOrdinal,
                        localColumnInfo.getDataType(), columnValue);

                localPreparedData.add(localParamter);
            }

            QueryContext localXRelationalExpression = QueryContext.parse("INSERT INTO " + quotedName(localTableTarget) +
                    " (" + localStringBuilder1.toString() + ") VALUES (" + localStringBuilder2.toString() + ")");

            SQLiteStatement localISQLiteStatement = null;
            SQLiteResultSet localISQLiteResultSet = null;
            try {
                ConfigParser.bindParameters(localXRelationalExpression, localPreparedData, this.context.getConnectionSettings());

                CatalystQueryDefinition localCatalystQueryDefinition = new CatalystQueryDefinition(localXRelationalExpression,
                        1);
                localISQLiteStatement = localTableTarget.source.prepare(localCatalystQueryDefinition);

                localISQLiteResultSet = localTableTarget.source.execute(localISQLiteStatement, localPreparedData, -100);
            } catch (Exception localException) {
                this.context.getLogger().log(3, LogModules.BULK, ExceptionFormatter.format(localException));
                throw localException;
            } finally {
                if (localISQLiteResultSet != null)
                    localISQLiteResultSet.close();
                if (localISQLiteStatement != null)
                    localISQLiteStatement.close();
            }
        }
    }

    public void clearRows(ColumnRef paramColumnRef) throws Exception {
        this.context.getLogger().log(3, LogModules.BULK,
                "Clear data from BulkRows table:" + paramColumnRef.getFullName());
        TableTarget localTableTarget = resolve(paramColumnRef);
        if ((localTableTarget.source instanceof MemoryTableSource)) {
            MemoryTableSource localODataTableSource = (MemoryTableSource)localTableTarget.source;

            ResultSetModel localViewTable = localODataTableSource.getTable(localTableTarget.table);

            if (localViewTable != null)
                localViewTable.clearSources();
        } else {
            String str = "DELETE FROM " + quotedName(localTableTarget);

            SQLiteStatement localISQLiteStatement = null;
            SQLiteResultSet localISQLiteResultSet = null;
            try {
                localISQLiteStatement = localTableTarget.source.prepare(
                        new CatalystQueryDefinition(QueryContext
                                .parse(str), 1));
                localISQLiteResultSet = localTableTarget.source.execute(
                        localISQLiteStatement, null, 0);
            } catch (Exception localException) {
                this.context.getLogger().log(3, LogModules.BULK, ExceptionFormatter.format(localException));
                throw localException;
            } finally {
                if (localISQLiteResultSet != null)
                    localISQLiteResultSet.close();
                if (localISQLiteStatement != null)
                    localISQLiteStatement.close();
            }
        }
    }

    public void createTable(String paramString, ColumnMeta[] paramArrayOfColumnInfo)
            throws Exception {
        createTable(ColumnRef.parse(paramString).build(), paramArrayOfColumnInfo);
    }

    public void createTable(ColumnRef paramColumnRef, ColumnMeta[] paramArrayOfColumnInfo)
            throws Exception {
        this.context.getLogger().log(3, LogModules.BULK,
                "Create BulkRows table:" + paramColumnRef.getFullName());

        TableTarget localTableTarget = resolve(paramColumnRef);
        if (!TableChecker.exists(localTableTarget.source, localTableTarget.table)) {
            CreateTableDefinition localCreateTableDefinition = new CreateTableDefinition(null);
            localCreateTableDefinition.setTable(localTableTarget.table);

            DefinitionList localList = new DefinitionList();
            for (ColumnMeta localColumnInfo : paramArrayOfColumnInfo) {
                CreateTableColumnDefinition localCreateTableColumnDefinition = new CreateTableColumnDefinition();
                localCreateTableColumnDefinition.name = localColumnInfo.getName();
                localCreateTableColumnDefinition.typeName = ColumnMeta.typeName(localColumnInfo.getDataType());

                localCreateTableColumnDefinition.size = (localColumnInfo.getColumnSize() + "");

                localCreateTableColumnDefinition.scale = (localColumnInfo.getScale() + "");

                localList.add(localCreateTableColumnDefinition);
            }
            localCreateTableDefinition.setColumns(localList);

            QueryContext localXRelationalExpression = QueryContext
                    .parse(SqlGenerator.getInstance().generate(localCreateTableDefinition));

            SQLiteStatement localISQLiteStatement = null;
            SQLiteResultSet localISQLiteResultSet = null;
            try {
                localISQLiteStatement = localTableTarget.source.prepare(
                        new CatalystQueryDefinition(localXRelationalExpression, 1));

                localISQLiteResultSet = localTableTarget.source.execute(
                        localISQLiteStatement, null, 0);
            } catch (Exception localException) {
                this.context.getLogger().log(3, LogModules.BULK, ExceptionFormatter.format(localException));
                throw localException;
            } finally {
                if (localISQLiteResultSet != null)
                    localISQLiteResultSet.close();
                if (localISQLiteStatement != null)
                    localISQLiteStatement.close();
            }
        }
    }

    public void createResultsTable() throws Exception {
        this.context.getLogger().log(3, LogModules.BULK, "Create BulkRows Results table.");

        List localList = getColumns();
        ColumnMeta[] arrayOfColumnInfo = (ColumnMeta[])localList.toArray(new ColumnMeta[localList.size()]);
        createTable(lastResultInfo, arrayOfColumnInfo);
    }

    public ColumnMeta[] buildColumns(ColumnMeta[] paramArrayOfColumnInfo) throws Exception {
        ColumnMeta localColumnInfo = null;
        List localList = new ArrayList();
        localColumnInfo = new ColumnMeta(0, null, null, "LastResultInfo", "Success", 16, 1, 1,
                0, false, false, false, true, false, false, false, null, null, null);

        localList.add(localColumnInfo);

        localColumnInfo = new ColumnMeta(1, null, null, "LastResultInfo", "ErrorStatusCode", 12, 10,
                10, 0, false, false, false, true, false, false, false, null, null, null);
        localList.add(localColumnInfo);

        localColumnInfo = new ColumnMeta(2, null, null, "LastResultInfo", "ErrorMessage", 12, 2000,
                2000, 0, false, false, false, true, false, false, false, null, null, null);
        localList.add(localColumnInfo);

        localColumnInfo = new ColumnMeta(3, null, null, "LastResultInfo", "ErrorDescription", 12, 2000,
                2000, 0, false, false, false, true, false, false, false, null, null, null);
        localList.add(localColumnInfo);

        localColumnInfo = new ColumnMeta(4, null, null, "LastResultInfo", "AffectedRows", 4, 10,
                11, 0, false, false, false, true, false, false, false, null, null, null);
        localList.add(localColumnInfo);

        if (paramArrayOfColumnInfo != null) {
            ColumnMeta[] arrayColumnInfo = paramArrayOfColumnInfo;
            for (ColumnMeta ai : arrayColumnInfo) {
                localList.add(ai);
            }
        }

        return (ColumnMeta[])localList.toArray(new ColumnMeta[localList.size()]);
    }

    public void createResultsTable(ColumnMeta[] paramArrayOfColumnInfo)
            throws Exception {
        createTable("LastResultInfo", buildColumns(paramArrayOfColumnInfo));
    }

    public boolean tableExists(String paramString) throws Exception {
        return tableExists(ColumnRef.parse(paramString).build());
    }

    public boolean tableExists(ColumnRef paramColumnRef) throws Exception {
        TableTarget localTableTarget = resolve(paramColumnRef);
        ColumnMeta[] arrayOfColumnInfo = null;
        try {
            arrayOfColumnInfo = localTableTarget.source.getColumns(localTableTarget.table.getCatalog(),
                    localTableTarget.table.getSchema(), localTableTarget.table.getTable(), (String) null);
        } catch (Exception localException) {
            return false;
        }
        if ((arrayOfColumnInfo != null) && (arrayOfColumnInfo.length > 0)) {
            return true;
        }
        return false;
    }

    public void dropTable(String paramString) throws Exception {
        dropTable(ColumnRef.parse(paramString).build());
    }

    public void dropTable(ColumnRef paramColumnRef) throws Exception {
        this.context.getLogger().log(3, LogModules.BULK,
                "Drop BulkRows table:" + paramColumnRef.getFullName());

        TableTarget localTableTarget = resolve(paramColumnRef);
        if ((localTableTarget.source instanceof MemoryTableSource)) {
            MemoryTableSource localODataTableSource = (MemoryTableSource)localTableTarget.source;

            ResultSetModel localViewTable = localODataTableSource.getTable(localTableTarget.table);

            if (localViewTable != null)
                localODataTableSource.dropTable(localViewTable);
        } else {
            String str = "DROP TABLE " + quotedName(localTableTarget);

            SQLiteResultSet localISQLiteResultSet = null;
            SQLiteStatement localISQLiteStatement = null;
            try {
                localISQLiteStatement = localTableTarget.source.prepare(
                        new CatalystQueryDefinition(QueryContext
                                .parse(str), 1));
                localISQLiteResultSet = localTableTarget.source.execute(
                        localISQLiteStatement, null, 0);
            } catch (Exception localException) {
                this.context.getLogger().log(3, LogModules.BULK, ExceptionFormatter.format(localException));
                throw localException;
            } finally {
                if (localISQLiteResultSet != null)
                    localISQLiteResultSet.close();
                if (localISQLiteStatement != null)
                    localISQLiteStatement.close();
            }
        }
    }

    public void reset() {
    }

    public ViewTableResult getLastResult() throws QueryException {
        try {
            TableTarget localTableTarget = resolve(lastResultInfo);
            if (!(localTableTarget.source instanceof MemoryTableSource)) {
                return null;
            }
            ResultSetModel localViewTable = ((MemoryTableSource)localTableTarget.source)
                    .getTable(lastResultInfo, true);
            if (localViewTable.getIndexMap() == null) {
                List localList = this.context.getResultSchema().getColumns();
                int i = localList.size();
                for (int j = 0; j < i; j++) {
                    localViewTable.addColumn((ColumnMeta)localList.get(j));
                }
            }
            return new ViewTableResult(localViewTable);
        } catch (Exception localException) {
            throw ErrorFactory.create(localException, ErrorCategory.BULK);
        }
    }

    // A "#TEMP" or "#CACHE" suffix on the table name selects where the table is kept.
    private TableTarget resolve(ColumnRef paramColumnRef) throws Exception {
        String tableName = paramColumnRef.getTable();

        int i = tableName.lastIndexOf("#");
        SQLiteSource localOSQLiteTable = null;
        if (i > -1) {
            String str = tableName.substring(i + 1);
            if (SettingsUtil.equalsIgnoreCase(str, "TEMP")) {
                tableName = tableName.substring(0, i);
            } else if (SettingsUtil.equalsIgnoreCase(str, "CACHE")) {
                localOSQLiteTable = this.context.getCacheSource(false);
                tableName = tableName.substring(0, i);
            }
        }

        if (localOSQLiteTable == null) {
            localOSQLiteTable = this.context.getConnectionManager().getDefaultSource();
        }

        ColumnRef localTableRef = ColumnRef.of(paramColumnRef.getCatalog(),
                paramColumnRef.getSchema(), tableName).build();

        String str = localTableRef.getFullName();
        return new TableTarget(localOSQLiteTable, localTableRef, str);
    }

    private void fillRow(TableTarget paramTableTarget, ResultContext paramCDataRow) throws Exception {
        MemoryTableSource localODataTableSource = (MemoryTableSource)paramTableTarget.source;

        ResultSetModel localViewTable = localODataTableSource.getTable(paramTableTarget.table);

        if (localViewTable == null) {
            throw ErrorFactory.create(ErrorCategory.BULK, "The table [{0}] does not exist.", new Object[] {
                    paramTableTarget.table.getTable() });
        }
        if (paramCDataRow.hasIndexMap()) {
            HashMap localHashMap = paramCDataRow.getIndexMap();
            for (String str : (Set<String>) localHashMap.keySet()) {
                localViewTable.addColumn(str);
            }
            Vector localVector1 = new Vector(
                    localViewTable.getColumnCount());
            localVector1.setSize(localViewTable.getColumnCount());
            for (String str : (Set<String>) localHashMap.keySet()) {
                Object localObject = paramCDataRow.getValue(
                        ((Integer)localHashMap.get(str)).intValue());

                int k = localViewTable.getColumnIndex(str);
                localVector1.set(k, localObject);
            }
            localViewTable.addSourceFromVector(localVector1);
        } else {
            String[] arrayOfString = paramCDataRow.getColumnNames();
            int j = arrayOfString.length;
            for (int k = 0; k < j; k++) {
                localViewTable.addColumn(arrayOfString[k]);
            }

            Vector localVector2 = new Vector(localViewTable.getColumnCount());
            localVector2.setSize(localViewTable.getColumnCount());
            for (int k = 0; k < j; k++) {
                Object localObject = paramCDataRow.getValue(arrayOfString[k]);
                int index = localViewTable.getColumnIndex(arrayOfString[k]);
                localVector2.set(index, localObject);
            }
            localViewTable.addSourceFromVector(localVector2);
        }
    }

    private static String quotedName(TableTarget paramTableTarget) throws Exception {
        return paramTableTarget.table.quote('[', ']');
    }

    // Type 16 is BOOLEAN; other values are passed through as text.
    private Object convertValue(String paramString, int paramInt1, int paramInt2) throws QueryException {
        // a missing value stays NULL
        if (paramInt1 == 16 && paramString != null) {
            if ((paramString.equals("1")) || (paramString.equalsIgnoreCase("y")) ||
                    (paramString.equalsIgnoreCase("yes")) ||
                    (paramString.equalsIgnoreCase("true")) || (paramString.equalsIgnoreCase("T")))
            {
                return Boolean.valueOf(true);
            }
            return Boolean.valueOf(false);
        }

        return paramString;
    }

    class TableTarget {
        public final SQLiteSource source;
        public final ColumnRef table;
        public final String name;

        public TableTarget(SQLiteSource paramOSQLiteTable, ColumnRef paramColumnRef, String paramString) {
            this.source = paramOSQLiteTable;
            this.table = paramColumnRef;
            this.name = paramString;
        }
    }
}
