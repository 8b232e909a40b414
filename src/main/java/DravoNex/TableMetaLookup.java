package DravoNex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Looks up and caches column metadata of tables.
 */
public class TableMetaLookup {

    private final DataSource metaSource;
    private final Logger logger;

    /** lower-cased qualified column key -> column meta */
    private final Hashtable<String, ColumnMeta> metaCache = new Hashtable<>();

    /** full table names whose meta-data has been queried already */
    private final HashSet<String> queriedTables = new HashSet<>();

    public TableMetaLookup(DataSource metaSource, Logger logger) {
        this.metaSource = metaSource;
        this.logger = logger;
    }

    private String cacheKey(String columnName, ColumnRef tableName) {
        StringBuilder sb = new StringBuilder(tableName.getTable()).append(".").append(columnName);
        String schema = tableName.getSchema();
        if (SettingsUtil.isNullOrEmpty(schema)) {
            return sb.toString().toLowerCase();
        }
        sb.append("@").append(schema);
        String catalog = tableName.getCatalog();
        if (SettingsUtil.isNullOrEmpty(catalog)) {
            return sb.toString().toLowerCase();
        }
        sb.append("@").append(catalog);
        return sb.toString().toLowerCase();
    }

    private String metaKey(ColumnMeta cmeta, String cat, String sch) {
        StringBuilder sb = new StringBuilder(cmeta.getTable()).append(".").append(cmeta.getName());
        String schema = sch;
        if (SettingsUtil.isNullOrEmpty(schema)) {
            return sb.toString().toLowerCase();
        }
        sb.append("@").append(cmeta.getSchema());
        String catalog = cat;
        if (SettingsUtil.isNullOrEmpty(catalog)) {
            return sb.toString().toLowerCase();
        }
        sb.append("@").append(cmeta.getCatalog());
        return sb.toString().toLowerCase();
    }

    private static String tableKey(ColumnRef tableName) {
        return (tableName.getTable() + "@" + tableName.getSchema() + "@" + tableName.getCatalog()).toLowerCase();
    }

    /**
     * Looks up the column referenced by {@code refItem}
     */
    public ColumnMeta lookup(ForeignKeyConstraint refItem) throws Exception {
        ColumnRef tableName = refItem.getTableRef();
        if (tableName == null) return null;
        String columnName = refItem.getColumnName();
        return resolveColumn(columnName, tableName);
    }

    /**
     * Resolves column metadata for the given column of a table.
     */
    private ColumnMeta resolveColumn(String columnName, ColumnRef tableName) throws Exception {
        if (tableName.isCache() || tableName.isTemp()) return null;
        if (tableName.isSubquery()) {
            return resolveFromConstraints(columnName, tableName.getQuery());
        }
        if (tableName.isView()) {
            return resolveFromConstraints(columnName, tableName.getQuery());
        }
        return fetchColumn(columnName, tableName);
    }

    /**
     * Tries to resolve the column from given constraints.
     *
     * @param columnName requested column
     * @param constraints constraint set
     * @return nullable
     */
    private ColumnMeta resolveFromConstraints(String columnName, SelectStatement constraints) throws Exception {
        if (constraints == null) return null;
        boolean primary = false;
        for (IndexEntry constraint : constraints.getColumns()) {
            if (constraint instanceof PrimaryKeyConstraint) {
                primary = true;
                continue;
            }
            if (!SettingsUtil.equalsIgnoreCase(constraint.hasAlias() ? constraint.getAlias() : constraint.getColumnName(), columnName)) continue;
            if (!(constraint instanceof ForeignKeyConstraint)) return null;
            return pickUniqueMatch(constraint.getColumnName(), toColumnList(constraints));
        }
        if (primary) return pickUniqueMatch(columnName, toColumnList(constraints));
        return null;
    }

    private static List<ColumnRef> toColumnList(SelectStatement constraints) throws Exception {
        List<ColumnRef> result = new ArrayList<>();
        for (ColumnRef tableName: constraints.getTables()) result.add(tableName);
        return result;
    }

    /**
     * Resolves the uniquely matching column among a list of column names.
     *
     * @param columnName to be matched
     * @param columnNames candidate column names, which may belong to different tables
     * @return null if there is no match or there are several ones which do not reference the same column.
     */
    private ColumnMeta pickUniqueMatch(String columnName, List<ColumnRef> columnNames) {
        ColumnMeta result = null;
        for (ColumnRef tableName : columnNames) {
            ColumnMeta cmeta;
            try {
                cmeta = resolveColumn(columnName, tableName);
            } catch (Exception e) {
                continue;
            }
            if (cmeta == null) continue;
            if (result == null) { // the 1st match
                result = cmeta;
                continue;
            }
            if (sameColumn(result, cmeta)) continue;
            return null; // more than one matches
        }
        return result;
    }

    /**
     * Checks whether two columns refer to the same physical column.
     */
    private static boolean sameColumn(ColumnMeta o, ColumnMeta n) {
        return SettingsUtil.equalsIgnoreCase(o.getTable(), n.getTable())
                && SettingsUtil.equalsIgnoreCase(o.getSchema(), n.getSchema())
                && SettingsUtil.equalsIgnoreCase(o.getCatalog(), n.getCatalog())
                ;
    }

    /**
     * Fetches the meta of a given column.
     * Anyway, we cache here all meta info of all columnes from table of the column.
     */
    private ColumnMeta fetchColumn(String columnName, ColumnRef tableName) throws Exception {
        String key = cacheKey(columnName, tableName);
        if (metaCache.containsKey(key)) return metaCache.get(key);
        String tKey = tableKey(tableName);
        if (queriedTables.contains(tKey)) return null;
        logger.log("Querying meta-data of table '" + tableName.getTable() + "'", LogLevel.INFO);
        ColumnMeta result = null;
        boolean found = false;
        ColumnMeta[] columns = metaSource.getColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getTable());
        queriedTables.add(tKey); // this table has been queried
        for (ColumnMeta cmeta : columns) {
            String cmKey = metaKey(cmeta, tableName.getCatalog(), tableName.getSchema());
            metaCache.put(cmKey, cmeta);
            if (!SettingsUtil.equalsIgnoreCase(cmKey, key)) continue;
            if (found) { result = null; continue; } // more than one matches
            result = cmeta;
            found = true;
        }
        return result;
    }

}
