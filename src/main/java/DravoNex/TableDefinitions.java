/*
 * Builds two case-insensitive catalogs of tables and views and merges them into TableInfo
 * descriptions on request. A static initializer fills the first catalog from the string arrays of
 * addTableDefinitions and the second from the myob-schema.json resource. Both maps are therefore
 * complete before any static method runs, and they are only read after that. getTableProperty
 * reads one attribute from the hard-coded catalog. getTableInfo copies a table's hard-coded
 * attributes, overlays the schema file's top-level attributes, and turns the schema's column array
 * into ColumnMeta objects. Table and property names are lower-cased on every lookup, so callers
 * may use any case.
 */
package DravoNex;
import java.util.Hashtable;
import java.util.List;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.JDBCType;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so all callers in the class loader share the two catalogs, and both are
 * built once when the class is initialized.
 */
public class TableDefinitions
{
	/**
	 * Hard-coded catalog keyed by lower-cased title. Each value maps lower-cased attribute names
	 * to their values as written, plus a "kind" entry holding TABLE or VIEW. Hashtable rejects
	 * null keys and values, so every string in a definition must be non-null.
	 */
	private static Hashtable<String,Hashtable<String,String>> tables = new Hashtable<String,Hashtable<String,String>>();
	// Each entry is the kind (TABLE or VIEW) followed by attribute name/value pairs.
	private static void addTableDefinitions(List<String[]> list)
	{
		// Pairs after the kind are a name, then a value. For this entry the stored keys become
		// "title", "desc", "other:tablekind", "other:ischildtable", "other:isinsertable" and so
		// on. The initializer lower-cases the names but keeps values such as "Collection" and
		// "false" unchanged.
		list.add(new String[] { "VIEW", "title", "AccountBudgetItems", "desc", "Return general ledger account budget items", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "AccountBudgets", "desc", "Return and update general ledger account budgets.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false" });
		// Attribute names are stored as written apart from case, so this entry's "description" and
		// other entries' "desc" are separate keys. A lookup of one name does not find the other.
		list.add(new String[] { "VIEW", "title", "AccountRegister", "description", "Returns general ledger account activity.", "other:tablekind", "Collection", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "Accounts", "desc", "Return, update, create and delete accounts for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "TABLE", "title", "Activities", "desc", "Return, update, create and delete a list of time billing activities for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "TABLE", "title", "ActivitySlips", "desc", "Return, update, create and delete a list of time billing activity slips for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "BalanceSheetSummaryReport", "desc", "Returns a Balance Sheet Summary.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "BankAccounts", "desc", "Return the bank accounts for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "BankingTransactions", "desc", "Return a list of bank statement transactions for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "Build", "desc", "Return's Build transaction journals", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "BuildLineItems", "description", "Build Lines", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "Categories", "desc", "Return categories for cost center tracking", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "CategoryRegisters", "desc", "Return transactions grouped with categories", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "CompanyFiles", "description", "Returns a list of company files.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "CompanyPreferences", "desc", "Returns company data file preferences for an AccountRight company file.", "other:tablekind", "Entity", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// other:parentKeyName appears on only some child entries, so getTableProperty returns null
		// for that name on entries such as AccountBudgetItems above.
		list.add(new String[] { "VIEW", "title", "ContactAddressItems", "desc", "Contact address items.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:parentKeyName", "ContactID", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "ContactCustomers", "desc", "Return, update, create and delete a customer contact for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "TABLE", "title", "ContactEmployees", "desc", "Return, update, create and delete an employee contact for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "TABLE", "title", "ContactPersonals", "desc", "Return, update, create and delete a personal contact for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "TABLE", "title", "Contacts", "desc", "Return all contact types for an AccountRight company file. This table has been deprecated, and new tables - ContactSupplier, ContactCustomer, ContactPersonal, and ContactEmployee have been introduced as replacements for it.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "TABLE", "title", "ContactSuppliers", "desc", "Return, update, create and delete a supplier contact for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "TABLE", "title", "CreditRefunds", "desc", "Return, create and delete credit notes refunded to customers for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "CreditSettlementItems", "desc", "Credit settlement items.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:parentKeyName", "CreditSettlementID", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "CreditSettlements", "desc", "Return, create and delete settled customer credits for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "Currencies", "desc", "View currencies within an Accountright Live company file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "CustomerPaymentInvoices", "desc", "Customer payment items for an AccountRight company file.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "CustomerPayments", "desc", "Return, create and delete customer payments for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "true" });
		list.add(new String[] { "TABLE", "title", "DebitRefunds", "desc", "Return all purchase bill types for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "DebitSettlementItems", "desc", "Debit settlement items.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:parentKeyName", "DebitSettlementID", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "DebitSettlements", "desc", "Return, create and delete debit settlements for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "EmployeeBankAccountItems", "desc", "Employee bank account items.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:parentKeyName", "EmployeeID", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "EmployeePaymentDetails", "desc", "Return and update employee payment details on employee contact cards for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false" });
		// Values are stored independently of each other, so an entry may pair ischildtable "true"
		// with tablekind "EntitySet". Nothing here cross-checks attributes.
		list.add(new String[] { "VIEW", "title", "EmployeePayrollAdviceReport", "desc", "Return a pay advice report showing employee paycheque details for an AccountRight company file.", "other:tablekind", "EntitySet", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "EmployeePayrollCategoryItems", "desc", "Employee payroll category items.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "EmployeePayrollDeductionItems", "desc", "Employee payroll deduction items.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "EmployeePayrollDetails", "desc", "Return and update employee payroll details on employee contact cards for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "EmployeePayrollEntitlementItems", "desc", "Employee payroll entitlement items.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "EmployeePayrollExpenseItems", "desc", "Employee payroll expense items.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "EmployeePayrollWageCategoryItems", "desc", "Employee wage category items.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "EmployeeStandardPay", "desc", "Return and update employee standard pay details on employee contact cards for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "InventoryAdjustmentItems", "desc", "Inventory adjustment items for an AccountRight company file.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "InventoryAdjustments", "desc", "Return, update, create and delete inventory adjustments for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "ItemLocations", "desc", "Return an inventoried item location information", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "ItemPriceMatrices", "desc", "Return and update the item price matrix for multiple customer selling prices.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "Items", "desc", "Return, update, create and delete inventory items for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "ItemSellingPrices", "desc", "Return the item price matrix for multiple customer selling prices.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:parentKeyName", "ItemPriceMatrixID", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "JobBudgetItems", "desc", "Job budget items.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "JobBudgets", "desc", "Return and update job budgets.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "Jobs", "desc", "Return, update, create and delete a job for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "JournalItems", "desc", "Journal line items.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "Journals", "desc", "Return, update, create and delete general journal transactions for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		// This entry carries an "xmlns:other" pair and no other:tablekind, so a tablekind lookup
		// through getTableProperty yields null. getTableInfo can still report one if the schema
		// file supplies it for this table.
		list.add(new String[] { "VIEW", "title", "JournalTransactionHistory", "desc", "Returns a list of Journals and their history for all transaction types", "xmlns:other", "http://apiscript.com/ns?v1", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "JournalTransactionHistoryLineItems", "description", "Journal Transaction History Items", "other:tablekind", "Collection", "other:ischildtable", "true", "other:parentKeyName", "JournalTransactionID", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "JournalTransactionItems", "description", "", "other:tablekind", "Collection", "other:ischildtable", "true", "other:parentKeyName", "JournalTransactionID", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "JournalTransactions", "description", "", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "Locations", "desc", "Return an inventoried item location information.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "NZGSTReport", "desc", "Returns a GST report for New Zealand AccountRight files.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "PayrollCategories", "desc", "Returns generic information on all payroll category types for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "PayrollCategorySummaryReport", "desc", "Returns a Payroll Category Summary report for an AccountRight file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "PayrollDeductions", "description", "Return payroll categories of type deduction for an AccountRight company file", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "PayrollEntitlements", "desc", "Return payroll categories of type entitlement for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "PayrollExpenses", "desc", "Return payroll categories of type expense for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "PayrollSuperannuations", "desc", "Return payroll categories of type superannuation for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "PayrollTaxes", "desc", "Return payroll categories of type tax for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "PayrollTaxTables", "desc", "Return payroll tax tables loaded into an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "PayrollWages", "desc", "Return, update, create and delete payroll categories of type wage for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "PriceLevelDetail", "desc", "Tax codes for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "ProfitAndLossSummaryReport", "desc", "Returns a Profit and Loss Summary for an AccountRight file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "ProfitLossDistributions", "desc", "Returns the Profit and Loss Distribution of an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "PurchaseBillItems", "desc", "Return line items in all purchase bill types for an AccountRight company file.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "PurchaseBills", "desc", "Return all purchase bill types for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "PurchaseOrderItems", "desc", "Return line items in all purchase order types for an AccountRight company file.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "PurchaseOrders", "desc", "Return all purchase order types for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "ReceivingTransactionItems", "desc", "Receive money transactions for an AccountRight company file.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "ReceivingTransactions", "desc", "Return, update, create and delete receive money transactions for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "SaleInvoiceItems", "desc", "Returns Sales Invoice Items for invoices of all types in an AccountRight company file.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "SaleInvoices", "desc", "Return all sale invoice types for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "SaleOrderItems", "desc", "Returns all sale order types for an AccountRight company file.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "SaleOrders", "desc", "Returns all sale order types for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "SaleQuoteItems", "desc", "Return all sale quote types for an AccountRight company file.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "SaleQuotes", "desc", "Return all sale quote types for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "SpendingTransactionItems", "desc", "Spend money transaction items for an AccountRight company file.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "SpendingTransactions", "desc", "Return, update, create and delete spend money transactions for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "SuperannuationFunds", "desc", "Superannuation fund details for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "SupplierPaymentItems", "desc", "Supplier payment items for an AccountRight company file.", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "SupplierPayments", "desc", "Return, create and delete supplier payments for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "TABLE", "title", "TaxCodes", "desc", "Tax codes for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		list.add(new String[] { "VIEW", "title", "TaxCodeSummaryReport", "desc", "Returns a Tax Code Summary Report for AccountRight files.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		// The kind string and the insert/update/delete flags are separate attributes, so a TABLE
		// entry may still be non-insertable, as here.
		list.add(new String[] { "TABLE", "title", "TimesheetLineEntries", "desc", "Return timesheet entries for an AccountRight company file", "other:tablekind", "Collection", "other:ischildtable", "true", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "TimesheetLineItems", "desc", "Return timesheet entries for an AccountRight company file", "other:tablekind", "Collection", "other:ischildtable", "true", "other:parentKeyName", "TimeSheetId", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "Timesheets", "desc", "Return timesheet entries for an AccountRight company file", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false" });
		list.add(new String[] { "VIEW", "title", "TransactionCodingSummaryReport", "desc", "Returns a report of the total number of coded and uncoded transactions in an AccountRight file.", "other:tablekind", "EntitySet", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });
		list.add(new String[] { "TABLE", "title", "TransferringTransactions", "desc", "Return, update, create and delete transfer money transactions for an AccountRight company file.", "other:tablekind", "EntitySet", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
	}

	/**
	 * Schema-file catalog keyed by the lower-cased top-level keys of myob-schema.json. Each value
	 * is that key's JSON object with an added "title" member holding the key in its original case.
	 */
	private static Hashtable<String,JSONObject> schemaTables = new Hashtable<String,JSONObject>();

	/**
	 * Runs once, on first initialization of the class. An exception escaping this block leaves the
	 * class unusable: the first use fails with ExceptionInInitializerError and later uses with
	 * NoClassDefFoundError. An unreadable schema resource therefore breaks every method here, not
	 * one lookup.
	 */
	static
	{
		// Temporary holder for the raw arrays; only the parsed Hashtables outlive initialization.
		List<String[]> list = new ArrayList<String[]>();
		addTableDefinitions(list);
		for (String[] definition : list)
		{
			// Each definition gets its own map, so entries never share mutable state.
			Hashtable<String,String> properties = new Hashtable<String,String>();
			// No definition uses "kind" as a pair name, so no pair can overwrite the TABLE or VIEW
			// marker.
			properties.put("kind", definition[0]);
			// Starts at index 1 to skip the kind and steps by two over name/value pairs. The i + 1
			// bound drops a trailing unpaired name instead of reading past the array. For the
			// 15-element Accounts entry, i takes 1, 3, 5, 7, 9, 11 and 13, then stops at 15.
			for (int i = 1; i + 1 < definition.length; i += 2)
			{
				// Names are lower-cased here and again in getTableProperty, which makes property
				// lookup case-insensitive. Values keep their case.
				properties.put(definition[i].toLowerCase(), definition[i + 1]);
			}
			// Every definition must include a title pair; without one, get returns null and
			// toLowerCase throws, failing class initialization. A later definition whose title
			// differs only in case replaces the earlier one.
			tables.put(properties.get("title").toLowerCase(), properties);
		}
		// Class.getResourceAsStream resolves this relative name against the class's own package.
		// Try-with-resources closes the stream once parsing ends, including when parsing throws.
		try (InputStream in = TableDefinitions.class.getResourceAsStream("myob-schema.json"))
		{
			// Reads the whole resource and decodes it as UTF-8 before parsing. The file must hold
			// a single JSON object whose members are the table definitions, or the JSONObject
			// constructor throws.
			JSONObject schema = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (String title : schema.keySet())
			{
				// getJSONObject throws if a member is not itself an object. put returns the same
				// object, so the stored definition gains a "title" member with the key's original
				// case, which getTableInfo later uses as the table's title. Keys that differ only
				// in case collide, and one replaces the other.
				schemaTables.put(title.toLowerCase(), schema.getJSONObject(title).put("title", title));
			}
		}
		catch (IOException e)
		{
			// Wraps the read failure in KeyException. That type must be unchecked for a static
			// initializer to throw it, so the failure surfaces as a class initialization error.
			throw new KeyException(e);
		}
	}

	// A property of a listed table (names in any case), or null.
	public static String getTableProperty(String table, String property)
	{
		// A null table name yields null instead of throwing. A name missing from the hard-coded
		// catalog also yields null, even if myob-schema.json defines it, because only tables is
		// consulted.
		Hashtable<String,String> properties = table == null ? null : tables.get(table.toLowerCase());
		// The property name must be non-null because it is lower-cased unconditionally. Example:
		// getTableProperty("ACCOUNTS", "other:isInsertable") finds key "accounts", then
		// "other:isinsertable", and returns "true". Asking for "kind" on the same table returns
		// "TABLE".
		return properties == null ? null : properties.get(property.toLowerCase());
	}

	// The table's properties joined with those and the columns of myob-schema.json.
	public static TableInfo getTableInfo(String table) throws QueryException
	{
		// A null name becomes the empty key, which no hard-coded title uses. Null therefore
		// reaches the not-found check below instead of causing a NullPointerException.
		String key = table == null ? "" : table.toLowerCase();
		// A table is accepted if either catalog knows it; it does not need to be in both. A name
		// found in neither fails here, before any properties are built.
		if (!schemaTables.containsKey(key) && !tables.containsKey(key))
		{
			// The message receives the name exactly as the caller passed it, not the lower-cased
			// key, so the error shows the caller's spelling.
			throw ErrorFactory.create(ErrorCategory.SQL, "Table '{0}' not found", table);
		}
		// A fresh Hashtable, so the overlay below never alters the shared hard-coded entry. Each
		// call returns properties independent of earlier calls.
		Hashtable<String,String> properties = new Hashtable<String,String>();
		if (tables.containsKey(key))
		{
			properties.putAll(tables.get(key));
		}
		List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
		// A table known only to the hard-coded catalog gets an empty object, which adds no
		// properties and no columns. The stored schema object is only read here, never modified.
		JSONObject definition = schemaTables.getOrDefault(key, new JSONObject());
		for (String name : definition.keySet())
		{
			// Every other top-level member becomes a property, so schema values override
			// hard-coded ones with the same lower-cased name. Whenever the file defines the table,
			// "title" comes from the schema key and replaces the hard-coded title, since the
			// initializer added it to every schema object.
			if (!name.equals("columns"))
			{
				// getString requires each such member to be a JSON string. A number, boolean or
				// nested object here makes org.json throw JSONException, which escapes this
				// method.
				properties.put(name.toLowerCase(), definition.getString(name));
			}
		}
		// A definition without a columns array yields an empty column list rather than an error.
		JSONArray array = definition.optJSONArray("columns", new JSONArray());
		for (int i = 0; i < array.length(); i++)
		{
			// Columns keep their array order, and the position i is passed to ColumnMeta as its
			// first argument.
			JSONObject column = array.getJSONObject(i);
			// The type name must match a java.sql.JDBCType constant exactly, such as "INTEGER" or
			// "TIMESTAMP"; otherwise the enum's valueOf throws IllegalArgumentException. A column
			// without a type defaults to VARCHAR, whose vendor type number is the java.sql.Types
			// value 12.
			int type = JDBCType.valueOf(column.optString("type", "VARCHAR")).getVendorTypeNumber();
			// An explicit size is passed boxed, and null when the column has none. The first three
			// elements of the returned array feed the ColumnMeta constructor below.
			int[] sizes = TypeSizes.forType(null, type, null, column.has("size") ? column.getInt("size") : null, null, false);
			// The table title comes from the merged properties, so it uses the schema's spelling
			// when the file defines the table. The column name is passed twice, and so is the
			// identity flag. The required flag is negated; optBoolean reads a missing member as
			// false, so a column with no required member passes true in that slot.
			ColumnMeta meta = new ColumnMeta(i, null, null, properties.get("title"), column.getString("name"), column.getString("name"), type, null, sizes[0], sizes[1], sizes[2],
				!column.optBoolean("required"), false, column.optBoolean("identity"), column.optBoolean("identity"), false, null, null);
			// Set before the loop below, so a column that carries its own other:internalcolumnname
			// member overrides this default.
			meta.setProperty("other:internalcolumnname", column.getString("name"));
			for (String name : column.keySet())
			{
				// Only members prefixed with other: and the required member are copied. Name,
				// type, size and identity reach ColumnMeta through its constructor instead. Unlike
				// table properties, these names keep their original case.
				if (name.startsWith("other:") || name.equals("required"))
				{
					// toString turns any JSON value into text, so a boolean required becomes
					// "true" or "false" and numbers become their decimal form.
					meta.setProperty(name, column.get(name).toString());
				}
			}
			// Columns are appended in schema order, matching the index passed to each ColumnMeta.
			columns.add(meta);
		}
		// The title comes from the same merged properties used for every ColumnMeta, so the
		// TableInfo and its columns agree on the table's name.
		return new TableInfo(properties.get("title"), properties, columns);
	}
}
