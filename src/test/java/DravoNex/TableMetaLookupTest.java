package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class TableMetaLookupTest
{
	static ForeignKeyConstraint column(String sql) throws Exception
	{
		return (ForeignKeyConstraint)QueryContext.parse(sql).getStatement().getColumns().get(0);
	}

	@Test
	void findsTheTableColumnOfAResultColumn() throws Exception
	{
		ServiceDataSource source = new ServiceDataSource(new Properties());
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		TableMetaLookup lookup = new TableMetaLookup(source, new Logger(new PrintStream(log, true)));

		ColumnMeta uid = lookup.lookup(column("SELECT x.Code FROM (SELECT UID AS Code FROM Accounts) x"));
		assertEquals("Accounts.UID", uid.getTable() + "." + uid.getName());
		assertSame(uid, lookup.lookup(column("WITH v AS (SELECT UID AS Code FROM Accounts) SELECT Code FROM v")));
		assertEquals("Name", lookup.lookup(column("SELECT a.Name FROM Accounts a")).getName());
		assertEquals("INFO Querying meta-data of table 'Accounts'" + System.lineSeparator(), log.toString());

		assertNull(lookup.lookup(column("SELECT x.Name FROM (SELECT * FROM Accounts, CompanyFiles) x")));
		assertNull(lookup.lookup(column("SELECT Name FROM [Lines#TEMP]")));
		assertNull(lookup.lookup(column("SELECT Name FROM Lines#CACHE")));
	}
}
