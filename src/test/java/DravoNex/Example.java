package DravoNex;

import java.net.URI;
import java.net.http.*;
import java.util.*;

// Starts the MYOB stand-in, stores two accounts with INSERT and reads them back with SQL.
public class Example
{
	public static void main(String[] args) throws Exception
	{
		MyobStub stub = new MyobStub();
		String url = "http://127.0.0.1:" + stub.start(0) + "/accountright";
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url + "/")).POST(HttpRequest.BodyPublishers.ofString(
			"{\"Id\":\"demo\",\"Name\":\"Demo Company\",\"User\":\"Administrator\",\"Password\":\"secret\"}")).build(), HttpResponse.BodyHandlers.discarding());
		Properties properties = new Properties();
		properties.putAll(Map.of("URL", url, "User", "Administrator", "Password", "secret"));
		ServiceDataSource source = new ServiceDataSource(properties);
		for (String sql : new String[] { "INSERT INTO Accounts (Name, DisplayID, Type, CurrencyCode, CurrentBalance) VALUES ('Cheque Account', '1-1110', 'Bank', 'AUD', 1500.25)",
			"INSERT INTO Accounts (Name, DisplayID, Type, CurrencyCode, CurrentBalance) VALUES ('Sales', '4-1000', 'Income', 'AUD', 320)",
			"SELECT * FROM Accounts WHERE Type = 'Bank'", "SELECT COUNT(*) AS n FROM Accounts" })
		{
			var rows = new ArrayList<ResultContext>();
			source.execute(QueryContext.parse(sql), rows);
			System.out.println(sql);
			for (ResultContext row : rows)
			{
				System.out.println(sql.startsWith("INSERT") ? "  uid = " + row.getValue("uid") : sql.contains("COUNT") ? "  n = " + row.getValue("n")
					: "  " + row.getValue("Name") + " | " + row.getValue("DisplayID") + " | " + row.getValue("CurrencyCode") + " | " + row.getValue("CurrentBalance"));
			}
		}
		stub.stop();
	}
}
