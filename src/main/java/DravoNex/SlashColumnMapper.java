package DravoNex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class SlashColumnMapper extends BaseProcessor
{
    public void a(ExecContext paramExecContext)
      throws QueryException
    {
        QueryContext localQueryContext = (QueryContext)paramExecContext.getAttribute("query");
        String str = null;
        if ((localQueryContext != null) && (localQueryContext.getTable() != null)) {
            str = localQueryContext.getTable().getEntityName();
        }
        ColumnMeta[] arrayOfColumnMeta = ConfigParser.loadTableInfo(paramExecContext, str, true).getColumns();
        for (int i = 0; i < arrayOfColumnMeta.length; i++) {
            ColumnMeta localColumnMeta = arrayOfColumnMeta[i];
            boolean bool = SettingsUtil.toBoolean(localColumnMeta.getProperty("other:iscollection"), false);
            if (bool) {
                continue;
            }
            String localObject = localColumnMeta.getProperty("other:internalcolumnname");
            if (SettingsUtil.isNullOrEmpty((String)localObject)) {
                localObject = localColumnMeta.getName();
            }
            if ((((String)localObject).indexOf("/") > -1) && 
              (!SettingsUtil.isNullOrEmpty((String)localObject))) {
                aliases.put(localColumnMeta.getName(), ((String)localObject).replace("/", "_").toLowerCase());
            }
        }
    }
    
    public void a(ResultContext paramResultContext)
      throws QueryException
    {
        HashMap localHashMap = paramResultContext.getIndexMap();
        Enumeration localEnumeration = aliases.keys();
        removedKeys.clear();
        while (localEnumeration.hasMoreElements())
        {
            String str1 = (String)localEnumeration.nextElement();
            String str2 = (String)aliases.get(str1);
            if (localHashMap.containsKey(str2))
            {
                localHashMap.put(str1, localHashMap.get(str2));
                removedKeys.add(str1);
            }
        }
        for (String str : removedKeys) {
            aliases.remove(str);
        }
    }
    
    public boolean a()
    {
        return aliases.size() != 0;
    }
    
    private Hashtable<String, String> aliases = new Hashtable();
    private final ArrayList<String> removedKeys = new ArrayList();
}
