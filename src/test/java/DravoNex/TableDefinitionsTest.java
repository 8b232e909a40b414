package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TableDefinitionsTest
{
	@Test
	void readsTablePropertiesAndSchema() throws Exception
	{
		assertEquals("VIEW", TableDefinitions.getTableProperty("itemsellingprices", "kind"));
		assertEquals("true", TableDefinitions.getTableProperty("ItemSellingPrices", "other:ischildtable"));
		assertEquals("ItemPriceMatrixID", TableDefinitions.getTableProperty("ItemSellingPrices", "other:parentKeyName"));
		assertEquals("false", TableDefinitions.getTableProperty("AccountBudgets", "OTHER:ISINSERTABLE"));
		assertNull(TableDefinitions.getTableProperty("Accounts", "other:supportsorderby"));
		assertNull(TableDefinitions.getTableProperty("NoSuchTable", "kind"));

		TableInfo accounts = TableDefinitions.getTableInfo("accounts");
		assertEquals("Accounts", accounts.getName());
		assertEquals("TABLE", accounts.getProperty("Kind"));
		assertEquals("GeneralLedger/Account", accounts.getProperty("resourcePath"));
		assertTrue(accounts.getColumn("uid").isIdentity());
		assertEquals("true", accounts.getColumn("Name").getProperty("required"));
		assertEquals(30, accounts.getColumn("Name").getColumnSize());
		assertEquals("Currency/Code", accounts.getColumn("CurrencyCode").getProperty("other:internalcolumnname"));
		assertEquals(java.sql.Types.DECIMAL, accounts.getColumn("CurrentBalance").getDataType());
		assertThrows(QueryException.class, () -> accounts.getColumn("Nope"));
		assertEquals("", TableDefinitions.getTableInfo("CompanyFiles").getProperty("resourcepath"));
		assertEquals(0, TableDefinitions.getTableInfo("Jobs").getColumns().length);
		assertEquals("Table 'Nope' not found", assertThrows(QueryException.class, () -> TableDefinitions.getTableInfo("Nope")).getMessage());
	}
}
