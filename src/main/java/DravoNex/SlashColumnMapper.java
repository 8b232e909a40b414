/*
 * Maps row columns whose internal names contain slashes. prepare maps each such column name to its
 * internal name, with slashes turned into underscores and lower-cased. processRow copies the index
 * stored under that converted key to the column name. Each alias is dropped once used, and
 * isActive turns false when none remain.
 */
package DravoNex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class SlashColumnMapper extends BaseProcessor
{
    public void prepare(ExecContext context)
      throws QueryException
    {
        QueryContext query = (QueryContext)context.getAttribute("query");
        String tableName = null;
        if ((query != null) && (query.getTable() != null)) {
            tableName = query.getTable().getEntityName();
        }
        // If the query or its table is missing, tableName stays null and is passed on unchanged.
        ColumnMeta[] columns = ConfigParser.loadTableInfo(context, tableName, true).getColumns();
        for (int i = 0; i < columns.length; i++) {
            ColumnMeta column = columns[i];
            if (SettingsUtil.toBoolean(column.getProperty("other:iscollection"), false)) {
                continue;
            }
            String internalName = column.getProperty("other:internalcolumnname");
            if (SettingsUtil.isNullOrEmpty(internalName)) {
                internalName = column.getName();
            }
            // Example: internal name Address/City maps the column to address_city. Names without a
            // slash get no alias.
            if ((internalName.indexOf("/") > -1) && 
              (!SettingsUtil.isNullOrEmpty(internalName))) {
                aliases.put(column.getName(), internalName.replace("/", "_").toLowerCase());
            }
        }
    }
    
    public void processRow(ResultContext row)
      throws QueryException
    {
        HashMap indexMap = row.getIndexMap();
        Enumeration columnNames = aliases.keys();
        removedKeys.clear();
        while (columnNames.hasMoreElements())
        {
            String columnName = (String)columnNames.nextElement();
            String internalKey = aliases.get(columnName);
            if (indexMap.containsKey(internalKey))
            {
                indexMap.put(columnName, indexMap.get(internalKey));
                // Matched aliases are removed after the loop rather than during enumeration. Each
                // one applies only to the first row holding its key, and later rows skip it.
                removedKeys.add(columnName);
            }
        }
        for (String columnName : removedKeys) {
            aliases.remove(columnName);
        }
    }
    
    public boolean isActive()
    {
        return aliases.size() != 0;
    }
    
    private Hashtable<String, String> aliases = new Hashtable();
    private final ArrayList<String> removedKeys = new ArrayList();
}
