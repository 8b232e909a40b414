package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DefinitionEntityTest
{
	@Test
	void givesABooleanColumnNamedAfterItsLabel()
	{
		CreateTableDefinition definition = new CreateTableDefinition(null);
		definition.setTable(ColumnRef.parse("[Lines#TEMP]").build());
		ColumnMeta column = new DefinitionEntity("Done", null, definition) {}.createColumn(3, 0);
		assertEquals("Done BOOLEAN Lines#TEMP 3", column.getName() + " " + column.getTypeName() + " " + column.getTable() + " " + column.getOrdinal());
	}
}
