package DravoNex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;
import org.junit.jupiter.api.Test;

// The write and report statements themselves run in MyobTest; these are the URL rules of ServiceRequest they rest on.
class MyobWriteTest
{
	@Test
	void extraPathValueAndFilterColumnsGoIntoTheUrl() throws Exception
	{
		ServiceRequest request = new ServiceRequest();
		request.setUrl("http://127.0.0.1/accountright");
		request.setCompanyFileId("cf");
		request.setResourcePath("Sale/Invoice");
		request.setValueColumn("InvoiceType");
		request.setValueOptions("Item,Service");
		request.setQuery(QueryContext.parse("INSERT INTO SaleInvoices (CustomerUID, InvoiceType) VALUES ('c1', 'service')"));
		assertEquals("http://127.0.0.1/accountright/cf/Sale/Invoice/Service", request.buildUrl());
		assertEquals("http://127.0.0.1/accountright/cf/Sale/Invoice/Service", request.buildUrl());

		// Timesheets' filter columns are DATE: a value with a time is sent as its date.
		request.addSettings(new ServiceDataSource(new Properties()).getTableInfo("Timesheets"));
		request.loadFilterColumns();
		ResultContext row = new ResultContext();
		assertEquals("u", new ServiceRequest().appendFilters("u", row));
		row.setValue("StartDate", "2024-03-05 10:00:00");
		row.setValue("EndDate", "2024-03-31");
		assertEquals("u?StartDate=2024-03-05&EndDate=2024-03-31", request.appendFilters("u", row));
		assertEquals("u?a=1&StartDate=2024-03-05&EndDate=2024-03-31", request.appendFilters("u?a=1", row));
	}
}
