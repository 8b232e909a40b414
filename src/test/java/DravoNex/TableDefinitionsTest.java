package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TableDefinitionsTest
{
	@Test
	void readsTableProperties() throws Exception
	{
		assertEquals("VIEW", TableDefinitions.getTableProperty("itemsellingprices", "kind"));
		assertEquals("true", TableDefinitions.getTableProperty("ItemSellingPrices", "other:ischildtable"));
		assertEquals("ItemPriceMatrixID", TableDefinitions.getTableProperty("ItemSellingPrices", "other:parentKeyName"));
		assertEquals("false", TableDefinitions.getTableProperty("AccountBudgets", "OTHER:ISINSERTABLE"));
		assertNull(TableDefinitions.getTableProperty("NoSuchTable", "kind"));
		TableInfo accounts = TableDefinitions.getTableInfo("accounts");
		assertEquals("TABLE GeneralLedger/Account", accounts.getProperty("Kind") + " " + accounts.getProperty("resourcePath"));
		assertThrows(QueryException.class, () -> accounts.getColumn("Nope"));
		assertEquals("Table 'Nope' not found", assertThrows(QueryException.class, () -> TableDefinitions.getTableInfo("Nope")).getMessage());
	}
}
