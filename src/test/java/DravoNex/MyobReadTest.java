package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MyobReadTest
{
	static MyobStub stub = new MyobStub();
	static String base;
	static final String TOKEN = "QWRtaW5pc3RyYXRvcjpwdw=="; // base64 of Administrator:pw (python3 base64)

	@BeforeAll
	static void start() throws Exception
	{
		base = "http://127.0.0.1:" + stub.start(0);
		send("POST", "/accountright/", "{\"Id\":\"cf1\",\"Name\":\"Demo\",\"User\":\"Administrator\",\"Password\":\"pw\"}");
		for (int i = 1; i <= 5; i++)
		{
			send("POST", "/accountright/cf1/GeneralLedger/Account", "{\"Name\":\"" + (i == 3 ? "Bank" : "A" + i) + "\",\"DisplayID\":\"1-11" + i
				+ "0\",\"Type\":\"Bank\",\"Currency\":{\"Code\":\"AUD\"},\"CurrentBalance\":" + i + ".5}");
		}
	}

	@AfterAll
	static void stop()
	{
		stub.stop();
	}

	static String send(String method, String path, String body) throws Exception
	{
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("x-myobapi-version", "v2").header("x-myobapi-cftoken", TOKEN);
		request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	static JSONArray log() throws Exception
	{
		return new JSONArray(send("GET", "/__log", null));
	}

	static ServiceDataSource connect(String... more)
	{
		Properties properties = new Properties();
		properties.setProperty("URL", base + "/accountright");
		properties.setProperty("User", "Administrator");
		properties.setProperty("Password", "pw");
		properties.setProperty("PageSize", "2");
		for (int i = 0; i < more.length; i += 2)
		{
			properties.setProperty(more[i], more[i + 1]);
		}
		return new ServiceDataSource(properties);
	}

	@Test
	void selectsAllAccountsPageByPage() throws Exception
	{
		int before = log().length();
		List<ResultContext> rows = new ArrayList<ResultContext>();
		assertEquals(5, connect().execute(QueryContext.parse("SELECT * FROM Accounts"), rows));
		JSONArray log = log();
		List<String> requests = new ArrayList<String>();
		for (int i = before; i < log.length(); i++)
		{
			JSONObject entry = log.getJSONObject(i);
			requests.add(entry.getString("path") + (entry.getString("query").isEmpty() ? "" : "?" + entry.getString("query")));
			assertEquals("v2", entry.getJSONObject("headers").getString("x-myobapi-version"));
			assertEquals(TOKEN, entry.getJSONObject("headers").getString("x-myobapi-cftoken"));
		}
		assertEquals(List.of("/accountright", "/accountright/cf1/GeneralLedger/Account?$skip=0&$top=2",
			"/accountright/cf1/GeneralLedger/Account?$skip=2&$top=2", "/accountright/cf1/GeneralLedger/Account?$skip=4&$top=2"), requests);
		for (ResultContext row : rows)
		{
			assertEquals("AUD", row.getValue("CurrencyCode"));
			assertEquals("cf1", row.getValue("CompanyFileId"));
		}
		assertEquals("Bank", rows.get(2).getValue("Name"));
	}

	static List<String> requestsSince(int before) throws Exception
	{
		JSONArray log = log();
		List<String> requests = new ArrayList<String>();
		for (int i = before; i < log.length(); i++)
		{
			JSONObject entry = log.getJSONObject(i);
			requests.add(entry.getString("path") + (entry.getString("query").isEmpty() ? "" : "?" + entry.getString("query")));
		}
		return requests;
	}

	@Test
	void countIsAnsweredByOneRequest() throws Exception
	{
		int before = log().length();
		List<ResultContext> rows = new ArrayList<ResultContext>();
		assertEquals(1, connect("CompanyFileId", "cf1").execute(QueryContext.parse("SELECT COUNT(*) AS n FROM Accounts"), rows));
		assertEquals("5", rows.get(0).getValue("n"));
		assertEquals(List.of("/accountright/cf1/GeneralLedger/Account?$skip=0&$top=1"), requestsSince(before));
	}

	@Test
	void childRowsOnePerLine() throws Exception
	{
		send("POST", "/accountright/cf1/Sale/Invoice/Item", "{\"Number\":\"1\",\"Lines\":[{\"Description\":\"x\",\"Total\":2},{\"Description\":\"y\",\"Total\":3}]}");
		send("POST", "/accountright/cf1/Sale/Invoice/Item", "{\"Number\":\"2\",\"Lines\":[{\"Description\":\"z\",\"Total\":4}]}");
		JSONArray invoices = new JSONObject(send("GET", "/accountright/cf1/Sale/Invoice", null)).getJSONArray("Items");
		List<ResultContext> rows = new ArrayList<ResultContext>();
		assertEquals(3, connect("CompanyFileId", "cf1").execute(QueryContext.parse("SELECT * FROM SaleInvoiceItems"), rows));
		String[] descriptions = { "x", "y", "z" };
		for (int i = 0; i < 3; i++)
		{
			assertEquals(descriptions[i], rows.get(i).getValue("Description"));
			assertEquals(invoices.getJSONObject(i / 2).getString("UID"), rows.get(i).getValue("UID"));
			assertEquals("Item", rows.get(i).getValue("InvoiceType"));
		}
	}

	@Test
	void filtersReachTheService() throws Exception
	{
		int before = log().length();
		List<ResultContext> rows = new ArrayList<ResultContext>();
		assertEquals(1, connect("CompanyFileId", "cf1").execute(QueryContext.parse("SELECT * FROM Accounts WHERE Name = 'Bank' AND CurrentBalance > 1"), rows));
		assertEquals("3.5", rows.get(0).getValue("CurrentBalance"));
		connect("CompanyFileId", "cf1").execute(QueryContext.parse("SELECT * FROM Timesheets WHERE StartDate = '2024-03-01'"), rows);
		List<String> requests = requestsSince(before);
		assertEquals("/accountright/cf1/GeneralLedger/Account?$skip=0&$top=2&$filter=Name eq 'Bank' and CurrentBalance gt 1", URLDecoder.decode(requests.get(0), StandardCharsets.UTF_8));
		Process python = new ProcessBuilder("python3", "-c", "import datetime;print(datetime.datetime(2024,3,1).astimezone().strftime('%Y-%m-%dT%H:%M:%S%z'))").start();
		String start = new String(python.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		assertEquals("/accountright/cf1/Payroll/Timesheet?$skip=0&$top=2&StartDate=" + start, URLDecoder.decode(requests.get(1), StandardCharsets.UTF_8));
	}

	@Test
	void serviceErrors() throws Exception
	{
		send("POST", "/accountright/", "{\"Id\":\"cf2\",\"RequestLimit\":0}");
		List<ResultContext> rows = new ArrayList<ResultContext>();
		assertEquals(0, connect("CompanyFileId", "nope").execute(QueryContext.parse("SELECT * FROM Accounts"), rows));
		RetryableException limited = assertThrows(RetryableException.class, () -> connect("CompanyFileId", "cf2").execute(QueryContext.parse("SELECT * FROM Accounts"), rows));
		assertEquals(1000, limited.getRetryDelay());
		QueryException denied = assertThrows(QueryException.class, () -> connect("Password", "bad").execute(QueryContext.parse("SELECT * FROM Accounts"), rows));
		assertEquals("The supplied business credentials are invalid", denied.getMessage());
	}
}
