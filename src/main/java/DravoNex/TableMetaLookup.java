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

    /**
     * The key has the form table.column@schema@catalog in lower case. The catalog is added only
     * when a schema is present. Table "Orders", column "Id" and schema "Sales" give
     * "orders.id@sales".
     */
    private String cacheKey(String columnName, ColumnRef table) {
        StringBuilder sb = new StringBuilder(table.getTable()).append(".").append(columnName);
        String schema = table.getSchema();
        if (SettingsUtil.isNullOrEmpty(schema)) {
            return sb.toString().toLowerCase();
        }
        sb.append("@").append(schema);
        String catalog = table.getCatalog();
        if (SettingsUtil.isNullOrEmpty(catalog)) {
            return sb.toString().toLowerCase();
        }
        sb.append("@").append(catalog);
        return sb.toString().toLowerCase();
    }

    /**
     * Mirrors cacheKey so that fetched columns match lookups. Whether schema or catalog is added
     * depends on the requested table, but the appended values come from the column meta.
     */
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

    private static String tableKey(ColumnRef table) {
        // A missing part appears as the text "null" in the key.
        return (table.getTable() + "@" + table.getSchema() + "@" + table.getCatalog()).toLowerCase();
    }

    /**
     * Looks up the column referenced by {@code refItem}
     */
    public ColumnMeta lookup(ForeignKeyConstraint refItem) throws Exception {
        ColumnRef table = refItem.getTableRef();
        if (table == null) return null;
        String columnName = refItem.getColumnName();
        return resolveColumn(columnName, table);
    }

    /**
     * Resolves column metadata for the given column of a table.
     */
    private ColumnMeta resolveColumn(String columnName, ColumnRef table) throws Exception {
        // Subqueries and views resolve through their select, which may recurse into nested ones.
        if (table.isCache() || table.isTemp()) return null;
        if (table.isSubquery()) {
            return resolveFromQuery(columnName, table.getQuery());
        }
        if (table.isView()) {
            return resolveFromQuery(columnName, table.getQuery());
        }
        return fetchColumn(columnName, table);
    }

    /**
     * Tries to resolve the column from the given query.
     *
     * @param columnName requested column
     * @param query select statement of the subquery or view
     * @return nullable
     */
    private ColumnMeta resolveFromQuery(String columnName, SelectStatement query) throws Exception {
        if (query == null) return null;
        boolean selectsAll = false;
        // The first selected column whose alias, or name if it has no alias, matches decides the
        // result. A select-all entry only applies when nothing matches.
        for (IndexEntry constraint : query.getColumns()) {
            if (constraint instanceof PrimaryKeyConstraint) {
                selectsAll = true;
                continue;
            }
            if (!SettingsUtil.equalsIgnoreCase(constraint.hasAlias() ? constraint.getAlias() : constraint.getColumnName(), columnName)) continue;
            if (!(constraint instanceof ForeignKeyConstraint)) return null;
            // The underlying column name is searched, not the alias.
            return pickUniqueMatch(constraint.getColumnName(), toTableList(query));
        }
        if (selectsAll) return pickUniqueMatch(columnName, toTableList(query));
        return null;
    }

    private static List<ColumnRef> toTableList(SelectStatement query) throws Exception {
        List<ColumnRef> result = new ArrayList<>();
        for (ColumnRef table: query.getTables()) result.add(table);
        return result;
    }

    /**
     * Resolves the uniquely matching column among a list of tables.
     *
     * @param columnName to be matched
     * @param tables candidate tables, which may hold the column
     * @return null if there is no match or there are several ones which do not reference the same column.
     */
    private ColumnMeta pickUniqueMatch(String columnName, List<ColumnRef> tables) {
        ColumnMeta result = null;
        for (ColumnRef table : tables) {
            ColumnMeta cmeta;
            try {
                // A table that fails to resolve is skipped rather than failing the whole match.
                cmeta = resolveColumn(columnName, table);
            } catch (Exception e) {
                continue;
            }
            if (cmeta == null) continue;
            if (result == null) { // the 1st match
                result = cmeta;
                continue;
            }
            // Several matches are accepted only when they share table, schema and catalog.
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
    private ColumnMeta fetchColumn(String columnName, ColumnRef table) throws Exception {
        String key = cacheKey(columnName, table);
        if (metaCache.containsKey(key)) return metaCache.get(key);
        String tKey = tableKey(table);
        // A table is queried at most once. A cache miss after that means the column does not
        // exist.
        if (queriedTables.contains(tKey)) return null;
        logger.log("Querying meta-data of table '" + table.getTable() + "'", LogLevel.INFO);
        ColumnMeta result = null;
        boolean found = false;
        ColumnMeta[] columns = metaSource.getColumns(table.getCatalog(), table.getSchema(), table.getTable());
        // This is marked only after getColumns returns, so a failed query is retried on the next
        // lookup.
        queriedTables.add(tKey); // this table has been queried
        for (ColumnMeta cmeta : columns) {
            String cmKey = metaKey(cmeta, table.getCatalog(), table.getSchema());
            metaCache.put(cmKey, cmeta);
            if (!SettingsUtil.equalsIgnoreCase(cmKey, key)) continue;
            // Once a second match is seen, the result stays null for the rest of the loop.
            if (found) { result = null; continue; } // more than one matches
            result = cmeta;
            found = true;
        }
        return result;
    }

}
