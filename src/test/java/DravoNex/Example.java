package DravoNex;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

// Starts the MYOB stand-in, stores two accounts in a company file and reads them back with SQL through the driver.
public class Example
{
	public static void main(String[] args) throws Exception
	{
		MyobStub stub = new MyobStub();
		String url = "http://127.0.0.1:" + stub.start(0) + "/accountright";
		post(url + "/", "{\"Id\":\"demo\",\"Name\":\"Demo Company\",\"User\":\"Administrator\",\"Password\":\"secret\"}");
		post(url + "/demo/GeneralLedger/Account", "{\"Name\":\"Cheque Account\",\"DisplayID\":\"1-1110\",\"Type\":\"Bank\",\"Currency\":{\"Code\":\"AUD\"},\"CurrentBalance\":1500.25}");
		post(url + "/demo/GeneralLedger/Account", "{\"Name\":\"Sales\",\"DisplayID\":\"4-1000\",\"Type\":\"Income\",\"Currency\":{\"Code\":\"AUD\"},\"CurrentBalance\":320}");

		Properties properties = new Properties();
		properties.setProperty("URL", url);
		properties.setProperty("User", "Administrator");
		properties.setProperty("Password", "secret");
		ServiceDataSource source = new ServiceDataSource(properties);
		for (String sql : new String[] { "SELECT * FROM Accounts", "SELECT * FROM Accounts WHERE Type = 'Bank'", "SELECT COUNT(*) AS n FROM Accounts" })
		{
			List<ResultContext> rows = new ArrayList<ResultContext>();
			source.execute(QueryContext.parse(sql), rows);
			System.out.println(sql);
			for (ResultContext row : rows)
			{
				System.out.println(sql.contains("COUNT") ? "  n = " + row.getValue("n") : "  " + row.getValue("Name") + " | " + row.getValue("DisplayID") + " | "
					+ row.getValue("CurrencyCode") + " | " + row.getValue("CurrentBalance") + " | company file " + row.getValue("CompanyFileId"));
			}
		}
		stub.stop();
	}

	private static void post(String url, String body) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(URI.create(url)).header("x-myobapi-version", "v2")
			.header("x-myobapi-cftoken", java.util.Base64.getEncoder().encodeToString("Administrator:secret".getBytes()))
			.POST(HttpRequest.BodyPublishers.ofString(body)).build();
		HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding());
	}
}
