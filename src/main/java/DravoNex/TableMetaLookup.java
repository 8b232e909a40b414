package DravoNex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Looks up and caches column metadata of tables.
 */
public class TableMetaLookup {

    private final MetadataSource metaSource;
    private final Logger2 logger;

    /** lower-cased qualified column key -> column meta */
    private final Hashtable<String, ColumnMeta> metaCache = new Hashtable<>();

    /** full table names whose meta-data has been queried already */
    private final HashSet<String> queriedTables = new HashSet<>();

    public TableMetaLookup(MetadataSource metaSource, Logger2 logger) {
        this.metaSource = metaSource;
        this.logger = logger;
    }

    private String cacheKey(String columnName, ColumnRef tableName) {
        StringBuilder sb = new StringBuilder(tableName.c()).append(".").append(columnName);
        String schema = tableName.b();
        if (StringUtils.a(schema)) {
            return sb.toString().toLowerCase();
        }
        sb.append("@").append(schema);
        String catalog = tableName.a();
        if (StringUtils.a(catalog)) {
            return sb.toString().toLowerCase();
        }
        sb.append("@").append(catalog);
        return sb.toString().toLowerCase();
    }

    private String metaKey(ColumnMeta cmeta, String cat, String sch) {
        StringBuilder sb = new StringBuilder(cmeta.e()).append(".").append(cmeta.g());
        String schema = sch;
        if (StringUtils.a(schema)) {
            return sb.toString().toLowerCase();
        }
        sb.append("@").append(cmeta.d());
        String catalog = cat;
        if (StringUtils.a(catalog)) {
            return sb.toString().toLowerCase();
        }
        sb.append("@").append(cmeta.c());
        return sb.toString().toLowerCase();
    }

    private static String tableKey(ColumnRef tableName) {
        return (tableName.c() + "@" + tableName.b() + "@" + tableName.a()).toLowerCase();
    }

    /**
     * Looks up the column referenced by {@code refItem}
     */
    public ColumnMeta lookup(TableRequest refItem) throws Exception {
        ColumnRef tableName = refItem.d();
        if (tableName == null) return null;
        String columnName = refItem.e();
        return resolveColumn(columnName, tableName);
    }

    /**
     * Resolves column metadata for the given column of a table.
     */
    private ColumnMeta resolveColumn(String columnName, ColumnRef tableName) throws Exception {
        if (tableName.r() || tableName.t()) return null;
        if (tableName.p()) {
            return resolveFromConstraints(columnName, tableName.g());
        }
        if (tableName.q()) {
            return resolveFromConstraints(columnName, TableUtils.a(tableName));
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
    private ColumnMeta resolveFromConstraints(String columnName, KeyDefinition constraints) throws Exception {
        if (constraints == null) return null;
        boolean primary = false;
        for (IndexEntry constraint : constraints.a()) {
            if (constraint instanceof PrimaryKeyConstraint) {
                primary = true;
                continue;
            }
            if (!StringUtils.c(constraint.m() ? constraint.d() : constraint.c(), columnName)) continue;
            if (!(constraint instanceof ForeignKeyConstraint)) return null;
            return pickUniqueMatch(constraint.c(), toColumnList(constraints));
        }
        if (primary) return pickUniqueMatch(columnName, toColumnList(constraints));
        return null;
    }

    private static List<ColumnRef> toColumnList(KeyDefinition constraints) throws Exception {
        List<ColumnRef> result = new ArrayList<>();
        for (ColumnRef tableName: ConstraintColumns.a(constraints)) result.add(tableName);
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
        return StringUtils.c(o.e(), n.e())
                && StringUtils.c(o.d(), n.d())
                && StringUtils.c(o.c(), n.c())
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
        logger.a("Querying meta-data of table '" + tableName.c() + "'", LogLevel.INFO);
        ColumnMeta result = null;
        boolean found = false;
        ColumnMeta[] columns = metaSource.c(tableName.a(), tableName.b(), tableName.c());
        queriedTables.add(tKey); // this table has been queried
        for (ColumnMeta cmeta : columns) {
            String cmKey = metaKey(cmeta, tableName.a(), tableName.b());
            metaCache.put(cmKey, cmeta);
            if (!StringUtils.c(cmKey, key)) continue;
            if (found) return null;
            result = cmeta;
            found = true;
        }
        return result;
    }

}
