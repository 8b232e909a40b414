/*
 * Manages BulkRows tables and the LastResultInfo results table on whichever source `resolve` picks
 * from a name suffix. Every public operation first resolves the name. A MemoryTableSource is then
 * handled directly through its ResultSetModel objects; any other source gets SQL text that is
 * prepared, executed and closed in a finally block. The results table starts with five fixed
 * status columns (Success, ErrorStatusCode, ErrorMessage, ErrorDescription, AffectedRows) followed
 * by extra columns, taken either from the runtime context's BulkRowsInfo or from the caller. Those
 * status columns are cached in `columns` after the first `getColumns` call.
 */
package DravoNex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class BulkRowsManager {
    /**
     * Shared reference to the results table. It has no '#' suffix, so `resolve` always maps it to
     * the connection's default source.
     */
    public static ColumnRef lastResultInfo = ColumnRef.parse("LastResultInfo").build();
    /**
     * Null until `getColumns` first fills it, and never rebuilt after that. Later changes to the
     * context's BulkRowsInfo are therefore not picked up by the same manager.
     */
    public List<ColumnMeta> columns;
    private BulkRowsRuntimeContext context;

    public BulkRowsManager(BulkRowsRuntimeContext context) {
        this.context = context;
    }

    /**
     * Builds the list on first call only: the five status columns with ordinals 0 to 4, then the
     * context's bulk columns appended as they are, keeping their own ordinals.
     */
    public List<ColumnMeta> getColumns() {
        if (this.columns == null) {
            this.columns = new ArrayList();
            ColumnMeta column = null;
            column = new ColumnMeta(0, null, null, "LastResultInfo", "Success", Types.BOOLEAN, 1, 1, 0, false, false, false,
                    true, false, false, false, null, null, null);
            this.columns.add(column);
            column = new ColumnMeta(1, null, null, "LastResultInfo", "ErrorStatusCode", Types.VARCHAR, 10, 10, 0, false, false,
                    false, true, false, false, false, null, null, null);
            this.columns.add(column);
            column = new ColumnMeta(2, null, null, "LastResultInfo", "ErrorMessage", Types.VARCHAR, 2000, 2000, 0, false,
                    false, false, true, false, false, false, null, null, null);
            this.columns.add(column);
            column = new ColumnMeta(3, null, null, "LastResultInfo", "ErrorDescription", Types.VARCHAR, 2000, 2000, 0, false,
                    false, false, true, false, false, false, null, null, null);
            this.columns.add(column);
            column = new ColumnMeta(4, null, null, "LastResultInfo", "AffectedRows", Types.INTEGER, 10, 11, 0, false, false,
                    false, true, false, false, false, null, null, null);
            this.columns.add(column);

            // A missing BulkRowsInfo or a null column array leaves the list with just the five
            // status columns.
            BulkRowsInfo bulkRowsInfo = this.context.getBulkRowsInfo();
            if (bulkRowsInfo != null) {
                ColumnMeta[] bulkColumns = bulkRowsInfo.getColumns();
                if (bulkColumns != null) {
                    for (int i = 0; i < bulkColumns.length; i++) {
                        this.columns.add(bulkColumns[i]);
                    }
                }
            }
        }
        return this.columns;
    }

    public SQLiteSource getSource(String tableName) throws Exception {
        return getSource(ColumnRef.parse(tableName).build());
    }

    /**
     * Resolves the name, including any #TEMP or #CACHE suffix, and returns only the chosen source.
     */
    public SQLiteSource getSource(ColumnRef table) throws Exception {
        TableTarget target = resolve(table);
        if (target != null) {
            return target.source;
        }
        return null;
    }

    /**
     * Only prepares the statement; it does not execute it. The caller owns the returned statement
     * and must close it. Example: "Orders#CACHE" becomes a SELECT * over the bracket-quoted
     * "Orders" on the cache source.
     */
    public SQLiteStatement queryAll(ColumnRef table) throws Exception {
        this.context.getLogger().log(3, LogModules.BULK,
                "Query data from BulkRows table:" + table.getFullName());
        TableTarget target = resolve(table);
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append(quotedName(target));
        return target.source.prepare(new CatalystQueryDefinition(
                QueryContext.parse(sql.toString()), 1));
    }

    public ResultContext[] getRows(String tableName) throws Exception {
        return getRows(ColumnRef.parse(tableName).build());
    }

    /**
     * For a MemoryTableSource the rows come straight from its model and are logged here. Any other
     * source goes through `openReader`, which does its own logging via `queryAll`.
     */
    public ResultContext[] getRows(ColumnRef table) throws Exception {
        TableTarget target = resolve(table);
        if (!(target.source instanceof MemoryTableSource)) {
            // a cache table's rows are read through a statement
            return ((MemoryRowReader)openReader(table)).rows.toArray(new ResultContext[0]);
        }

        this.context.getLogger().log(3, LogModules.BULK, "Query data from BulkRows table:" + table.getFullName());

        return ((MemoryTableSource)target.source).getRows(target.table);
    }

    /**
     * A memory table is wrapped in a reader over its model. Otherwise the statement from
     * `queryAll` is executed, and the returned reader takes over both the statement and its result
     * set.
     */
    public RowReader openReader(ColumnRef table) throws Exception {
        TableTarget target = resolve(table);
        if ((target.source instanceof MemoryTableSource)) {
            this.context.getLogger().log(3, LogModules.BULK,
                    "Query data from BulkRows table:" + table.getFullName());

            return new MemoryRowReader(((MemoryTableSource)target.source).getTable(target.table, false));
        }

        SQLiteStatement statement = queryAll(table);
        SQLiteResultSet resultSet;
        try {
            // `getSource` resolves the name a second time to reach the source that will run the
            // prepared statement.
            resultSet = getSource(table).execute(statement, null,
                    0);
        } catch (Exception exception) {
            // If execute fails, the statement is closed before rethrowing, because no reader
            // exists yet to own it.
            statement.close();
            throw exception;
        }
        return new StatementRowReader(statement, resultSet);
    }

    /**
     * Appends a vector of values to an existing memory table. A missing table raises an error, and
     * non-memory sources are rejected as unsupported.
     */
    public void addRows(ColumnRef table, Vector values) throws Exception {
        TableTarget target = resolve(table);

        if ((target.source instanceof MemoryTableSource)) {
            MemoryTableSource memorySource = (MemoryTableSource)target.source;

            ResultSetModel model = memorySource.getTable(target.table);

            if (model == null) {
                throw ErrorFactory.create(ErrorCategory.BULK, "The table [{0}] does not exist.", new Object[] {
                        table.getTable() });
            }
            model.addSourceFromVector(values);
        } else {
            throw ErrorFactory.create(ErrorCategory.BULK, "Feature is not supported.");
        }
    }

    public void insertRow(String tableName, ResultContext row)
            throws Exception {
        insertRow(ColumnRef.parse(tableName).build(), row);
    }

    /**
     * Memory tables take the row through `fillRow`. For other sources, the source's own column
     * list drives a parameterised INSERT, and any column absent from the row is still listed.
     */
    public void insertRow(ColumnRef table, ResultContext row) throws Exception {
        this.context.getLogger().log(3, LogModules.BULK,
                "Insert data to BulkRows table:" + table.getFullName());
        TableTarget target = resolve(table);
        if ((target.source instanceof MemoryTableSource)) {
            fillRow(target, row);
        } else {
            ColumnMeta[] tableColumns = null;
            try {
                // A failure while reading the column list is wrapped as a BULK error. An empty or
                // null list is then rejected below, so no INSERT is ever built without columns.
                tableColumns = target.source.getColumns(target.table.getCatalog(),
                        target.table.getSchema(), target.table.getTable(), null);
            } catch (Exception exception) {
                throw ErrorFactory.create(exception, ErrorCategory.BULK);
            }
            if ((tableColumns == null) || (tableColumns.length <= 0)) {
                throw ErrorFactory.create(ErrorCategory.BULK, "Unable to retrieve columns for table [{0}].", new Object[] {
                        target.table.getFullName() });
            }

            StringBuilder columnList = new StringBuilder();
            StringBuilder placeholderList = new StringBuilder();
            PreparedData parameters = new PreparedData();
            for (ColumnMeta column : tableColumns) {
                if (columnList.length() > 0) {
                    columnList.append(", ");
                    placeholderList.append(", ");
                }
                String columnName = column.getName();
                columnList.append("[" + columnName + "]");

                // The placeholder number is taken before `add`, so placeholders run @0, @1, ... in
                // column order. Example: columns Id and Flag give "([Id], [Flag]) VALUES (@0,
                // @1)".
                String columnOrdinal = parameters.size() + "";

                placeholderList.append("@" + columnOrdinal);

                int dataType = column.getDataType();
                // The row is read by column name; `convertValue` turns boolean columns into
                // Boolean and passes everything else through as a string.
                Object columnValue = convertValue(row.getValue(columnName),
                        dataType, 0);
                parameters.add(new QueryParameter(columnOrdinal,
                        column.getDataType(), columnValue));
            }

            QueryContext query = QueryContext.parse("INSERT INTO " + quotedName(target) +
                    " (" + columnList.toString() + ") VALUES (" + placeholderList.toString() + ")");

            SQLiteStatement statement = null;
            SQLiteResultSet resultSet = null;
            try {
                // Parameters are bound into the parsed query before it is prepared.
                ConfigParser.bindParameters(query, parameters, this.context.getConnectionSettings());

                statement = target.source.prepare(new CatalystQueryDefinition(query,
                        1));

                // On both success and failure, the finally block closes the result set first and
                // then the statement; errors are logged and rethrown.
                resultSet = target.source.execute(statement, parameters, -100);
            } catch (Exception exception) {
                this.context.getLogger().log(3, LogModules.BULK, ExceptionFormatter.format(exception));
                throw exception;
            } finally {
                if (resultSet != null)
                    resultSet.close();
                if (statement != null)
                    statement.close();
            }
        }
    }

    /**
     * A missing memory table is silently skipped. For other sources a DELETE over the whole table
     * is run, and source errors are logged and rethrown.
     */
    public void clearRows(ColumnRef table) throws Exception {
        this.context.getLogger().log(3, LogModules.BULK,
                "Clear data from BulkRows table:" + table.getFullName());
        TableTarget target = resolve(table);
        if ((target.source instanceof MemoryTableSource)) {
            MemoryTableSource memorySource = (MemoryTableSource)target.source;

            ResultSetModel model = memorySource.getTable(target.table);

            if (model != null)
                model.clearSources();
        } else {
            String sql = "DELETE FROM " + quotedName(target);

            SQLiteStatement statement = null;
            SQLiteResultSet resultSet = null;
            try {
                statement = target.source.prepare(
                        new CatalystQueryDefinition(QueryContext
                                .parse(sql), 1));
                resultSet = target.source.execute(
                        statement, null, 0);
            } catch (Exception exception) {
                this.context.getLogger().log(3, LogModules.BULK, ExceptionFormatter.format(exception));
                throw exception;
            } finally {
                if (resultSet != null)
                    resultSet.close();
                if (statement != null)
                    statement.close();
            }
        }
    }

    public void createTable(String tableName, ColumnMeta[] tableColumns)
            throws Exception {
        createTable(ColumnRef.parse(tableName).build(), tableColumns);
    }

    /**
     * Does nothing when TableChecker reports that the table already exists, even if the existing
     * columns differ from the ones given.
     */
    public void createTable(ColumnRef table, ColumnMeta[] tableColumns)
            throws Exception {
        this.context.getLogger().log(3, LogModules.BULK,
                "Create BulkRows table:" + table.getFullName());

        TableTarget target = resolve(table);
        if (!TableChecker.exists(target.source, target.table)) {
            CreateTableDefinition definition = new CreateTableDefinition(null);
            definition.setTable(target.table);

            DefinitionList columnDefinitions = new DefinitionList();
            for (ColumnMeta column : tableColumns) {
                CreateTableColumnDefinition columnDefinition = new CreateTableColumnDefinition();
                columnDefinition.name = column.getName();
                columnDefinition.typeName = ColumnMeta.typeName(column.getDataType());

                // Size and scale are passed as decimal text. For example, a column size of 2000
                // and scale of 0 become "2000" and "0".
                columnDefinition.size = (column.getColumnSize() + "");

                columnDefinition.scale = (column.getScale() + "");

                columnDefinitions.add(columnDefinition);
            }
            definition.setColumns(columnDefinitions);

            // The CREATE TABLE text comes from SqlGenerator using the definition built above.
            QueryContext query = QueryContext
                    .parse(SqlGenerator.getInstance().generate(definition));

            SQLiteStatement statement = null;
            SQLiteResultSet resultSet = null;
            try {
                statement = target.source.prepare(
                        new CatalystQueryDefinition(query, 1));

                resultSet = target.source.execute(
                        statement, null, 0);
            } catch (Exception exception) {
                this.context.getLogger().log(3, LogModules.BULK, ExceptionFormatter.format(exception));
                throw exception;
            } finally {
                if (resultSet != null)
                    resultSet.close();
                if (statement != null)
                    statement.close();
            }
        }
    }

    /**
     * Uses the cached `getColumns` list, so the extra columns come from the context's BulkRowsInfo
     * as it stood when that list was first built.
     */
    public void createResultsTable() throws Exception {
        this.context.getLogger().log(3, LogModules.BULK, "Create BulkRows Results table.");

        List<ColumnMeta> columnList = getColumns();
        ColumnMeta[] resultColumns = columnList.toArray(new ColumnMeta[columnList.size()]);
        createTable(lastResultInfo, resultColumns);
    }

    /**
     * Builds a new array on every call: the same five status columns at ordinals 0 to 4, then
     * `extraColumns` in the given order. A null argument adds nothing.
     */
    public ColumnMeta[] buildColumns(ColumnMeta[] extraColumns) throws Exception {
        ColumnMeta column = null;
        List columnList = new ArrayList();
        column = new ColumnMeta(0, null, null, "LastResultInfo", "Success", Types.BOOLEAN, 1, 1,
                0, false, false, false, true, false, false, false, null, null, null);

        columnList.add(column);

        column = new ColumnMeta(1, null, null, "LastResultInfo", "ErrorStatusCode", Types.VARCHAR, 10,
                10, 0, false, false, false, true, false, false, false, null, null, null);
        columnList.add(column);

        column = new ColumnMeta(2, null, null, "LastResultInfo", "ErrorMessage", Types.VARCHAR, 2000,
                2000, 0, false, false, false, true, false, false, false, null, null, null);
        columnList.add(column);

        column = new ColumnMeta(3, null, null, "LastResultInfo", "ErrorDescription", Types.VARCHAR, 2000,
                2000, 0, false, false, false, true, false, false, false, null, null, null);
        columnList.add(column);

        column = new ColumnMeta(4, null, null, "LastResultInfo", "AffectedRows", Types.INTEGER, 10,
                11, 0, false, false, false, true, false, false, false, null, null, null);
        columnList.add(column);

        if (extraColumns != null) {
            for (ColumnMeta extraColumn : extraColumns) {
                columnList.add(extraColumn);
            }
        }

        return (ColumnMeta[])columnList.toArray(new ColumnMeta[columnList.size()]);
    }

    /**
     * The name string parses to the same unsuffixed table as `lastResultInfo`.
     */
    public void createResultsTable(ColumnMeta[] extraColumns)
            throws Exception {
        createTable("LastResultInfo", buildColumns(extraColumns));
    }

    public boolean tableExists(String tableName) throws Exception {
        return tableExists(ColumnRef.parse(tableName).build());
    }

    /**
     * Any exception from the column lookup counts as "does not exist". A table exists only when at
     * least one column is reported. Memory sources are queried the same way.
     */
    public boolean tableExists(ColumnRef table) throws Exception {
        TableTarget target = resolve(table);
        ColumnMeta[] tableColumns = null;
        try {
            tableColumns = target.source.getColumns(target.table.getCatalog(),
                    target.table.getSchema(), target.table.getTable(), null);
        } catch (Exception exception) {
            return false;
        }
        if ((tableColumns != null) && (tableColumns.length > 0)) {
            return true;
        }
        return false;
    }

    public void dropTable(String tableName) throws Exception {
        dropTable(ColumnRef.parse(tableName).build());
    }

    /**
     * A missing memory table is skipped. For other sources DROP TABLE is sent as it is, so a
     * missing table surfaces as the source's error after being logged.
     */
    public void dropTable(ColumnRef table) throws Exception {
        this.context.getLogger().log(3, LogModules.BULK,
                "Drop BulkRows table:" + table.getFullName());

        TableTarget target = resolve(table);
        if ((target.source instanceof MemoryTableSource)) {
            MemoryTableSource memorySource = (MemoryTableSource)target.source;

            ResultSetModel model = memorySource.getTable(target.table);

            if (model != null)
                memorySource.dropTable(model);
        } else {
            String sql = "DROP TABLE " + quotedName(target);

            SQLiteResultSet resultSet = null;
            SQLiteStatement statement = null;
            try {
                statement = target.source.prepare(
                        new CatalystQueryDefinition(QueryContext
                                .parse(sql), 1));
                resultSet = target.source.execute(
                        statement, null, 0);
            } catch (Exception exception) {
                this.context.getLogger().log(3, LogModules.BULK, ExceptionFormatter.format(exception));
                throw exception;
            } finally {
                if (resultSet != null)
                    resultSet.close();
                if (statement != null)
                    statement.close();
            }
        }
    }

    /**
     * Leaves all state as it is, including the cached `columns` list.
     */
    public void reset() {
    }

    /**
     * Returns null for a non-memory results source. A model with no index map first receives the
     * columns from the context's manager, in list order. Any failure is rethrown as a BULK
     * QueryException.
     */
    public ViewTableResult getLastResult() throws QueryException {
        try {
            TableTarget target = resolve(lastResultInfo);
            if (!(target.source instanceof MemoryTableSource)) {
                return null;
            }
            ResultSetModel model = ((MemoryTableSource)target.source)
                    .getTable(lastResultInfo, true);
            if (model.getIndexMap() == null) {
                List resultColumns = this.context.getBulkRowsManager().getColumns();
                int count = resultColumns.size();
                for (int i = 0; i < count; i++) {
                    model.addColumn((ColumnMeta)resultColumns.get(i));
                }
            }
            return new ViewTableResult(model);
        } catch (Exception exception) {
            throw ErrorFactory.create(exception, ErrorCategory.BULK);
        }
    }

    // A "#TEMP" or "#CACHE" suffix on the table name selects where the table is kept.
    private TableTarget resolve(ColumnRef table) throws Exception {
        // Only the last '#' counts, matched case-insensitively. "Orders#cache" gives the cache
        // source and "Orders"; "Orders#TEMP" gives the default source and "Orders". Any other
        // suffix, as in "A#B", stays in the name on the default source.
        String tableName = table.getTable();

        int hashIndex = tableName.lastIndexOf("#");
        SQLiteSource source = null;
        if (hashIndex > -1) {
            String suffix = tableName.substring(hashIndex + 1);
            if (SettingsUtil.equalsIgnoreCase(suffix, "TEMP")) {
                tableName = tableName.substring(0, hashIndex);
            } else if (SettingsUtil.equalsIgnoreCase(suffix, "CACHE")) {
                source = this.context.getCacheSource(false);
                tableName = tableName.substring(0, hashIndex);
            }
        }

        if (source == null) {
            source = this.context.getConnectionManager().getDefaultSource();
        }

        // Catalog and schema are carried over unchanged; only the table part loses its suffix.
        ColumnRef resolvedTable = ColumnRef.of(table.getCatalog(),
                table.getSchema(), tableName).build();

        String fullName = resolvedTable.getFullName();
        return new TableTarget(source, resolvedTable, fullName);
    }

    /**
     * New column names from the row are added to the model first, so the value vector can span
     * every model column, with nulls where the row has no value. Example: model [A,B] and row
     * {B,C} give model [A,B,C] and values [null, b, c].
     */
    private void fillRow(TableTarget target, ResultContext row) throws Exception {
        MemoryTableSource memorySource = (MemoryTableSource)target.source;

        ResultSetModel model = memorySource.getTable(target.table);

        if (model == null) {
            throw ErrorFactory.create(ErrorCategory.BULK, "The table [{0}] does not exist.", new Object[] {
                    target.table.getTable() });
        }
        if (row.hasIndexMap()) {
            // The index map gives each column name its position inside the row.
            HashMap indexMap = row.getIndexMap();
            for (String columnName : (Set<String>) indexMap.keySet()) {
                model.addColumn(columnName);
            }
            Vector values = new Vector(
                    model.getColumnCount());
            values.setSize(model.getColumnCount());
            for (String columnName : (Set<String>) indexMap.keySet()) {
                Object value = row.getValue(
                        ((Integer)indexMap.get(columnName)).intValue());

                int index = model.getColumnIndex(columnName);
                values.set(index, value);
            }
            model.addSourceFromVector(values);
        } else {
            String[] columnNames = row.getColumnNames();
            int count = columnNames.length;
            for (int i = 0; i < count; i++) {
                model.addColumn(columnNames[i]);
            }

            Vector values = new Vector(model.getColumnCount());
            values.setSize(model.getColumnCount());
            for (int i = 0; i < count; i++) {
                Object value = row.getValue(columnNames[i]);
                int index = model.getColumnIndex(columnNames[i]);
                values.set(index, value);
            }
            model.addSourceFromVector(values);
        }
    }

    /**
     * Produces the bracket-quoted name used in every generated SQL statement.
     */
    private static String quotedName(TableTarget target) throws Exception {
        return target.table.quote('[', ']');
    }

    // Type 16 is BOOLEAN; other values are passed through as text.
    private Object convertValue(String value, int dataType, int unused) throws QueryException {
        // a missing value stays NULL
        if (dataType == Types.BOOLEAN && value != null) {
            // Only these spellings count as true. Any other text, such as "no", "0" or "2",
            // becomes false.
            if ((value.equals("1")) || (value.equalsIgnoreCase("y")) ||
                    (value.equalsIgnoreCase("yes")) ||
                    (value.equalsIgnoreCase("true")) || (value.equalsIgnoreCase("T")))
            {
                return Boolean.valueOf(true);
            }
            return Boolean.valueOf(false);
        }

        // Values for non-boolean columns stay as strings; the parameter built from them carries
        // the column's SQL type.
        return value;
    }

    /**
     * Pairs the chosen source with the suffix-stripped table reference and its full name.
     */
    class TableTarget {
        public final SQLiteSource source;
        public final ColumnRef table;
        public final String name;

        public TableTarget(SQLiteSource source, ColumnRef table, String name) {
            this.source = source;
            this.table = table;
            this.name = name;
        }
    }
}
