package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.URLDecoder;
import java.net.http.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.json.*;
import org.junit.jupiter.api.*;

class MyobTest
{
	static MyobStub stub = new MyobStub();
	static String base;
	static final String TOKEN = "QWRtaW5pc3RyYXRvcjpwdw=="; // python3 base64.b64encode(b"Administrator:pw")

	@BeforeAll
	static void start() throws Exception
	{
		base = "http://127.0.0.1:" + stub.start(0) + "/accountright";
		send("POST", "/", "{'Id':'cf1','User':'Administrator','Password':'pw'}");
		send("POST", "/", "{'Id':'cf2','RequestLimit':0}");
		send("POST", "/", "{'Id':'cf3'}");
		send("POST", "/", "{'Id':'cf4'}");
		for (int i = 1; i <= 5; i++)
		{
			send("POST", "/cf1/GeneralLedger/Account", "{'Name':'" + (i == 3 ? "Bank" : "A" + i) + "','Currency':{'Code':'AUD'},'CurrentBalance':" + i + ".5}");
		}
	}

	@AfterAll
	static void stop()
	{
		stub.stop();
	}

	static String send(String method, String path, String body) throws Exception
	{
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : base + path)).header("x-myobapi-version", "v2").header("x-myobapi-cftoken", TOKEN);
		request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(new JSONObject(body).toString()));
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	static JSONArray log() throws Exception
	{
		return new JSONArray(send("GET", base.replace("accountright", "__log"), null));
	}

	// Decoded path?query of the requests since the mark.
	static List<String> since(int mark) throws Exception
	{
		List<String> requests = new ArrayList<String>();
		JSONArray log = log();
		for (int i = mark; i < log.length(); i++)
		{
			JSONObject entry = log.getJSONObject(i);
			requests.add(URLDecoder.decode(entry.getString("path") + (entry.getString("query").isEmpty() ? "" : "?" + entry.getString("query")), StandardCharsets.UTF_8));
		}
		return requests;
	}

	static String tool(String... command) throws Exception
	{
		return new String(new ProcessBuilder(command).start().getInputStream().readAllBytes()).trim();
	}

	// "?": the first company file listed; "!": a wrong password.
	static ServiceDataSource connect(String file)
	{
		Properties properties = new Properties();
		properties.putAll(Map.of("URL", base, "User", "Administrator", "Password", file.equals("!") ? "x" : "pw", "PageSize", "2"));
		if (file.startsWith("cf") || file.equals("nope"))
		{
			properties.setProperty("CompanyFileId", file);
		}
		return new ServiceDataSource(properties);
	}

	static List<ResultContext> run(ServiceDataSource source, String sql) throws Exception
	{
		var rows = new ArrayList<ResultContext>();
		source.execute(QueryContext.parse(sql), rows);
		return rows;
	}

	@Test
	void selectPagesThroughAccounts() throws Exception
	{
		int mark = log().length();
		var rows = run(connect("?"), "SELECT * FROM Accounts");
		assertEquals(5, rows.size());
		String path = "/accountright/cf1/GeneralLedger/Account?$skip=";
		assertEquals(List.of("/accountright", path + "0&$top=2", path + "2&$top=2", path + "4&$top=2"), since(mark));
		for (int i = mark; i < mark + 4; i++)
		{
			JSONObject headers = log().getJSONObject(i).getJSONObject("headers");
			assertEquals("v2 " + TOKEN, headers.get("x-myobapi-version") + " " + headers.get("x-myobapi-cftoken"));
		}
		for (ResultContext row : rows)
		{
			assertEquals(List.of("AUD", "cf1"), List.of(row.getValue("CurrencyCode"), row.getValue("CompanyFileId")));
		}
	}

	@Test
	void selectRequestPagesWithFilter() throws Exception
	{
		int mark = log().length();
		var rows = new MyobSelectRequest().execute(new ExecContext(connect("cf1"), QueryContext.parse("SELECT * FROM Accounts WHERE Name = 'Bank'"), null));
		assertEquals(List.of("Bank AUD"), rows.stream().map(row -> row.getValue("Name") + " " + row.getValue("CurrencyCode")).toList());
		assertEquals(5, new MyobSelectRequest().execute(new ExecContext(connect("cf1"), QueryContext.parse("SELECT * FROM Accounts"), null)).size());
		String path = "/accountright/cf1/GeneralLedger/Account?$skip=";
		assertEquals(List.of(path + "0&$top=2&$filter=Name eq 'Bank'", path + "0&$top=2", path + "2&$top=2", path + "4&$top=2"), since(mark));
	}

	static String text(List<ResultContext> rows)
	{
		return String.join(" ", rows.stream().map(row -> String.join(",", Arrays.stream(row.getColumnNames()).map(name -> name + "=" + row.getValue(name)).toList())).toList());
	}

	@Test
	void selectDoesLocallyWhatThePlanKeepsLocal() throws Exception
	{
		for (String account : new String[] { "Zeta,1-1100,Bank,10", "Bank,1-1200,Bank,40", "Alpha,4-1000,Income,20", "Beta,1-1400,Bank,30", "Cash,,Bank,5" })
		{
			String[] a = account.split(",");
			send("POST", "/cf4/GeneralLedger/Account", "{'Name':'" + a[0] + "'," + (a[1].isEmpty() ? "" : "'DisplayID':'" + a[1] + "',") + "'Type':'" + a[2] + "','CurrentBalance':" + a[3] + "}");
		}
		for (String lines : new String[] { "{'Description':'Widget','Total':5},{'Description':'Bolt','Total':1}", "{'Description':'Gadget','Total':9}", "" })
		{
			send("POST", "/cf4/Sale/Invoice/Item", "{'Lines':[" + lines + "]}");
		}
		var source = connect("cf4");
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("SELECT Name FROM Accounts ORDER BY Name", "Name=Alpha Name=Bank Name=Beta Name=Cash Name=Zeta");
		expected.put("SELECT TOP 2 Name, CurrentBalance FROM Accounts ORDER BY CurrentBalance DESC", "Name=Bank,CurrentBalance=40 Name=Beta,CurrentBalance=30");
		expected.put("SELECT Name AS n, ISNULL(DisplayID, 'none') AS d FROM Accounts WHERE Type = 'Bank' ORDER BY Name DESC LIMIT 3", "n=Zeta,d=1-1100 n=Cash,d=none n=Beta,d=1-1400");
		expected.put("SELECT ISNULL(DisplayID, 'no display id') AS d FROM Accounts WHERE Name = 'Cash'", "d=no dis");
		expected.put("SELECT COUNT(*) AS c FROM SaleInvoiceItems", "c=3");
		expected.put("SELECT Description FROM SaleInvoiceItems ORDER BY Total DESC", "Description=Gadget Description=Widget Description=Bolt");
		for (Map.Entry<String, String> statement : expected.entrySet())
		{
			assertEquals(statement.getValue(), text(run(source, statement.getKey())), statement.getKey());
		}
		// The pushed row limit asks for one page only.
		int mark = log().length();
		assertEquals("Name=Zeta", text(run(source, "SELECT TOP 1 Name FROM Accounts")));
		assertEquals(List.of("/accountright/cf4/GeneralLedger/Account?$skip=0&$top=2"), since(mark));
	}

	@Test
	void countIsOneRequest() throws Exception
	{
		int mark = log().length();
		assertEquals("5", run(connect("cf1"), "SELECT COUNT(*) AS n FROM Accounts").get(0).getValue("n"));
		assertEquals(List.of("/accountright/cf1/GeneralLedger/Account?$skip=0&$top=1"), since(mark));
	}

	@Test
	void childRowsOnePerLine() throws Exception
	{
		// The first page (PageSize 2) holds two invoices without lines: paging goes on past it.
		send("POST", "/cf3/Sale/Invoice/Item", "{'Lines':[]}");
		send("POST", "/cf3/Sale/Invoice/Item", "{'Lines':[]}");
		send("POST", "/cf3/Sale/Invoice/Item", "{'Lines':[{'Description':'x'},{'Description':'y'}]}");
		send("POST", "/cf3/Sale/Invoice/Item", "{'Lines':[{'Description':'z'}]}");
		var invoices = new JSONObject(send("GET", "/cf3/Sale/Invoice/Item", null)).getJSONArray("Items");
		var rows = run(connect("cf3"), "SELECT * FROM SaleInvoiceItems");
		send("POST", "/cf1/Sale/Invoice/Service", "{'Lines':[{'Description':'s'}]}");
		int mark = log().length();
		assertEquals(List.of("s Service"), run(connect("cf1"), "SELECT * FROM SaleInvoiceItems WHERE InvoiceType = 'Service'").stream().map(row -> row.getValue("Description") + " " + row.getValue("InvoiceType")).toList());
		assertEquals("/accountright/cf1/Sale/Invoice/Service?$skip=0&$top=2", since(mark).get(0));
		assertEquals(3, rows.size());
		for (int i = 0; i < 3; i++)
		{
			assertEquals(List.of("xyz".substring(i, i + 1), invoices.getJSONObject(2 + i / 2).getString("UID"), "Item"),
				List.of(rows.get(i).getValue("Description"), rows.get(i).getValue("UID"), rows.get(i).getValue("InvoiceType")));
		}
	}

	@Test
	void filtersReachTheService() throws Exception
	{
		int mark = log().length();
		assertEquals("3.5", run(connect("cf1"), "SELECT * FROM Accounts WHERE Name = 'Bank' AND CurrentBalance > 1").get(0).getValue("CurrentBalance"));
		assertEquals(List.of("2.5"), run(connect("cf1"), "SELECT * FROM Accounts WHERE CurrentBalance > 2 AND CurrentBalance < 3").stream().map(row -> row.getValue("CurrentBalance")).toList());
		run(connect("cf1"), "SELECT * FROM Timesheets WHERE StartDate >= '2024-03-01'");
		run(connect("cf1"), "SELECT * FROM SaleInvoices WHERE InvoiceType = 'Service' AND CustomerUID = 'c1'");
		run(connect("cf1"), "SELECT * FROM Accounts WHERE CurrentBalance > 'abc'");
		String start = tool("python3", "-c", "import datetime;print(datetime.datetime(2024,3,1).astimezone().strftime('%Y-%m-%dT%H:%M:%S%z'))");
		assertEquals(List.of("/accountright/cf1/GeneralLedger/Account?$skip=0&$top=2&$filter=Name eq 'Bank' and CurrentBalance gt 1",
			"/accountright/cf1/GeneralLedger/Account?$skip=0&$top=2&$filter=CurrentBalance gt 2 and CurrentBalance lt 3",
			"/accountright/cf1/Payroll/Timesheet?$skip=0&$top=2&StartDate=" + start, "/accountright/cf1/Sale/Invoice/Service?$skip=0&$top=2&$filter=Customer/UID eq 'c1'",
			"/accountright/cf1/GeneralLedger/Account?$skip=0&$top=2&$filter=CurrentBalance gt 'abc'"), since(mark));
	}

	@Test
	void serviceErrors() throws Exception
	{
		assertEquals(0, run(connect("nope"), "SELECT * FROM Accounts").size());
		assertEquals(1000, assertThrows(RetryableException.class, () -> run(connect("cf2"), "SELECT * FROM Accounts")).getRetryDelay());
		assertEquals("The supplied business credentials are invalid", assertThrows(QueryException.class, () -> run(connect("!"), "SELECT * FROM Accounts")).getMessage());
	}

	@Test
	void insertThenScopeIdentity() throws Exception
	{
		var source = connect("cf3");
		String uid = run(source, "INSERT INTO Accounts (Name, DisplayID, Type, CurrencyCode, CurrentBalance) VALUES ('Bank', '1-1100', 'Bank', 'AUD', 10.5)").get(0).getValue("uid");
		JSONObject stored = new JSONObject(send("GET", "/cf3/GeneralLedger/Account/" + uid, null));
		assertTrue(new JSONObject("{'Name':'Bank','DisplayID':'1-1100','Type':'Bank','Currency':{'Code':'AUD'},'CurrentBalance':10.5,'UID':'" + uid + "'}").similar(stored));
		assertEquals(uid, run(source, "SELECT SCOPE_IDENTITY() AS id").get(0).getValue("id"));
	}

	@Test
	void insertLinesFromTempTable() throws Exception
	{
		var source = connect("cf3");
		var bulk = new ExecContext(source, null, null).getBulkRowsManager();
		bulk.createTable("SaleInvoiceItems#TEMP", source.getColumns(null, null, "SaleInvoiceItems"));
		for (String total : new String[] { "1.25", "2" })
		{
			ResultContext line = new ResultContext();
			line.setValue("Description", "d" + total);
			line.setValue("Total", total);
			bulk.insertRow("SaleInvoiceItems#TEMP", line);
		}
		int mark = log().length();
		run(source, "INSERT INTO SaleInvoices (CustomerUID, InvoiceType, Lines) VALUES ('c1', 'Service', 'SaleInvoiceItems#TEMP')");
		assertEquals(List.of("/accountright/cf3/Sale/Invoice/Service"), since(mark));
		assertTrue(new JSONObject("{'Customer':{'UID':'c1'},'Lines':[{'Description':'d1.25','Total':1.25},{'Description':'d2','Total':2}]}").similar(new JSONObject(log().getJSONObject(mark).getString("body"))));
		assertFalse(bulk.tableExists("SaleInvoiceItems#TEMP"));
	}

	@Test
	void updateAndDeleteByUid() throws Exception
	{
		var source = connect("cf3");
		String uid = run(source, "INSERT INTO Accounts (Name, DisplayID) VALUES ('Cash', NULL)").get(0).getValue("uid");
		assertEquals(JSONObject.NULL, new JSONObject(send("GET", "/cf3/GeneralLedger/Account/" + uid, null)).get("DisplayID"));
		run(source, "UPDATE Accounts SET Name = 'Petty' WHERE UID = '" + uid + "'");
		assertEquals("Petty", new JSONObject(send("GET", "/cf3/GeneralLedger/Account/" + uid, null)).getString("Name"));
		run(source, "DELETE FROM Accounts WHERE UID = '" + uid + "'");
		assertFalse(send("GET", "/cf3/GeneralLedger/Account", null).contains(uid));
		assertThrows(QueryException.class, () -> run(source, "UPDATE Accounts SET Name = 'x' WHERE UID = '" + uid + "'"));
	}

	@Test
	void requestErrors() throws Exception
	{
		Map<String, String> errors = Map.of("INSERT INTO Accounts (DisplayID) VALUES ('1')", "Column 'Name' is required",
			"INSERT INTO SaleInvoices (InvoiceType) VALUES ('Bill')", "'InvoiceType' must be one of: Item,Service,Professional,TimeBilling,Miscellaneous",
			"SELECT * FROM Accounts WHERE Name LIKE 'B%'", "Query specified is not supported server-side. Please set SupportEnhancedSql to true if you want to filter client side.");
		for (Map.Entry<String, String> error : errors.entrySet())
		{
			assertEquals(error.getValue(), assertThrows(QueryException.class, () -> run(connect("cf3"), error.getKey())).getMessage());
		}
		Properties onPremise = new Properties();
		// Without a company file id (it would be looked up at the URL), then with one.
		for (int i = 0; i < 2; i++)
		{
			assertEquals("URL connection property cannot be empty if using an ON-PREMISE instance.", assertThrows(QueryException.class, () -> run(new ServiceDataSource(onPremise), "SELECT * FROM Accounts")).getMessage());
			onPremise.setProperty("CompanyFileId", "cf3");
		}
	}

	@Test
	void reports() throws Exception
	{
		send("PUT", "/cf3/Report/ProfitAndLossSummary", "{'AccountsBreakdown':[{'Account':{'Name':'Sales'},'AccountTotal':100.5},{'Account':{'Name':'Rent'}}]}");
		for (int i = 0; i < 3; i++)
		{
			send("POST", "/cf3/Report/Payroll/EmployeePayrollAdvice", "{'NetPay':" + i + "}");
		}
		int mark = log().length();
		var rows = run(connect("cf3"), "SELECT * FROM ProfitAndLossSummaryReport WHERE reportingbasis = 'Accrual'");
		assertEquals(3, run(connect("cf3"), "SELECT * FROM EmployeePayrollAdviceReport").size());
		String year = tool("date", "+%Y");
		var requests = since(mark);
		assertTrue(requests.get(0).matches("/accountright/cf3/Report/ProfitAndLossSummary\\?StartDate=" + year + "-01-01 00:00:00&EndDate=" + year + "-.*&YearEndAdjust=false&ReportingBasis=Accrual"));
		String advice = "/accountright/cf3/Report/Payroll/EmployeePayrollAdvice?$top=2&$skip=";
		assertEquals(List.of(advice + "0", advice + "2"), requests.subList(1, 3));
		ResultContext rent = rows.get(1);
		assertEquals("Rent " + year + "-01-01 00:00:00 Accrual", rent.getValue("account_name") + " " + rent.getValue("StartDate") + " " + rent.getValue("ReportingBasis"));
	}

	@Test
	void companyFiles() throws Exception
	{
		var rows = run(connect("cf1"), "SELECT * FROM CompanyFiles");
		assertEquals(List.of("cf1", "cf2", "cf3", "cf4"), rows.stream().map(row -> row.getValue("Id")).toList());
		assertEquals(base + "/cf3", rows.get(2).getValue("Uri"));
	}
}
