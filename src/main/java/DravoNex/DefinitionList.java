package DravoNex;

import java.util.ArrayList;

public class DefinitionList extends ArrayList<CreateTableColumnDefinition>
{
}
