/*
 * Holds the column layout of one table and a list of row sources, and serves those rows once per
 * reset as a row producer. The three addColumn overloads share one registration path: reject a
 * name already known in its exact or lowercase form, assign the next position, record it in both
 * maps and append a column definition. Lookups try the exact name first, then the lowercase form.
 * When no column was ever added, getColumnList derives columns from the first source's column
 * names.
 */
package DravoNex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ResultSetModel implements RowProducer {

	private ColumnRef table;
	private ColumnCollection declaredColumns;
	private ArrayList<String> columnNames;
	private List<ResultContext> sourceList;
	/**
	 * Maps lowercase names only to positions; this same map object is passed to each ResultContext
	 * created by addSourceFromVector.
	 */
	private HashMap indexMap;
	/**
	 * Holds both the original and the lowercase spelling of each name, each pointing at the same
	 * position.
	 */
	private Hashtable<String, Integer> nameIndex;

	public ResultSetModel(ColumnRef table, List<ColumnMeta> srcColumns) throws  QueryException {
		this.table = table;

        this.nameIndex = new Hashtable<String, Integer>();
		this.sourceList = new ArrayList<ResultContext>();

		if (srcColumns != null) {
			for (ColumnMeta srcColumn : srcColumns) {
				addColumn(srcColumn);
			}
		}
	}


	public int getColumnCount() {
		// Zero until the first column is added, because the map is created lazily.
		return (this.indexMap == null) ? 0 : this.indexMap.size();
	}


	public boolean addColumn(ColumnMeta column) {
		String columnName = column.getName();
		// For example, after "Name" is stored as Name->0 and name->0, adding "NAME" misses the
		// exact check but hits "name" below and returns false.
		if(this.nameIndex.containsKey(columnName)) {
			return false;
		}

		String columnNameLow = columnName.toLowerCase();
		if (this.nameIndex.containsKey(columnNameLow)) {
			return false;
		}

		// The new column's position is the count before it is appended, so positions run 0, 1, 2
		// in insertion order.
		int columnIndex = (this.declaredColumns == null) ? 0 : this.declaredColumns.count();
        this.nameIndex.put(columnName, columnIndex);
        this.nameIndex.put(columnNameLow, columnIndex);

		if (this.indexMap == null) {
			this.indexMap = new HashMap();
		}

		if (this.declaredColumns == null) {
			this.declaredColumns = new ColumnCollection();
		}

		this.indexMap.put(columnNameLow, columnIndex);

		this.declaredColumns.add(column);

		// Refresh runs after each add so the collection reflects the newly appended column.
		this.declaredColumns.refresh();
		return true;
	}


	public boolean addColumn(IndexEntry entry) {
		String columnName = entry.getColumnName();
		if (this.nameIndex.containsKey(columnName)) {
			return false;
		}

		String columnNameLow = columnName.toLowerCase();
		if (this.nameIndex.containsKey(columnNameLow)) {
			return false;
		}

		int columnIndex = (this.declaredColumns == null) ? 0 : this.declaredColumns.count();
        this.nameIndex.put(columnName, columnIndex);
        this.nameIndex.put(columnNameLow, columnIndex);

		if (this.indexMap == null) {
			this.indexMap = new HashMap();
		}

		// The collection must exist before createColumn runs, because createColumn reads its count
		// for the new column's ordinal, which then equals columnIndex.
		if (this.declaredColumns == null) {
			this.declaredColumns = new ColumnCollection();
		}

		this.indexMap.put(columnNameLow, columnIndex);

		ColumnMeta column = createColumn(columnName);
		this.declaredColumns.add(column);

		this.declaredColumns.refresh();
		return true;
	}


	public boolean addColumn(String columnName) {
		if(this.nameIndex.containsKey(columnName)) {
			return false;
		}

		String columnNameLow = columnName.toLowerCase();
		if (this.nameIndex.containsKey(columnNameLow)) {
			return false;
		}

		int columnIndex = (this.declaredColumns == null) ? 0 : this.declaredColumns.count();
        this.nameIndex.put(columnName, columnIndex);
        this.nameIndex.put(columnNameLow, columnIndex);

		if (this.indexMap == null) {
			this.indexMap = new HashMap();
		}

		if (this.declaredColumns == null) {
			this.declaredColumns = new ColumnCollection();
		}

		this.indexMap.put(columnNameLow, columnIndex);

		ColumnMeta column = createColumn(columnName);
		this.declaredColumns.add(column);

		this.declaredColumns.refresh();
		return true;
	}


	/**
	 * Returns -1 when neither spelling is known; for example "NAME" after adding "Name" misses the
	 * exact key but resolves through "name" to 0.
	 */
	public int getColumnIndex(String columnName) {
		if (this.nameIndex.containsKey(columnName)) {
			return this.nameIndex.get(columnName).intValue();
		}

		String columnNameLow = columnName.toLowerCase();
		if (this.nameIndex.containsKey(columnNameLow)) {
			return this.nameIndex.get(columnNameLow).intValue();
		}

		return -1;
	}


	public HashMap getIndexMap() {
		return this.indexMap;
	}


	public void setColumnNames(ArrayList<String> colNames) {
		this.columnNames = colNames;
	}


	public ArrayList<String> getColumnNames() {
		return this.columnNames;
	}


	public ColumnRef getTableRef() {
		return this.table;
	}


	public ColumnMeta[] getColumns() {
		List colList = getColumnList();
		return (ColumnMeta[])colList.toArray(new ColumnMeta[colList.size()]);
	}


	public List<ColumnMeta> getColumnList() {
		List colList = new ArrayList();

		if (this.declaredColumns != null) {
			// Declared columns take priority; sources are consulted only when none were ever
			// added.
			return this.declaredColumns.toList();
		} else if (this.sourceList.size() > 0) {
			// Without declared columns, use the first source's column names.
			ResultContext src = this.sourceList.get(0);
			// Only the first source is read, so other sources with different names do not change
			// the column list.
			List srcColList = java.util.Arrays.asList(src.getColumnNames());

			for (Object name : srcColList) {
				String colName = (String) name;
				colList.add(new ColumnMeta(colName, colName));
			}
		}

		return colList;
	}


	public List<ResultContext> getSources() {
		// Returns a new list, so adding to or clearing it leaves the model's own source list
		// untouched.
		List sources = new ArrayList();

		for (ResultContext src : this.sourceList) {
			sources.add(src);
		}
		return sources;
	}


	public int getSourceCount() {
		return this.sourceList == null ? 0 : this.sourceList.size();
	}


	public void addSource(ResultContext source) {
		this.sourceList.add(source);
	}


	public void addSourceFromVector(Vector values) throws Exception {
		// Hands the current indexMap to the new context; before any column is added that map is
		// still null.
		addSource(new ResultContext(this.indexMap, values));
	}


	public void clearSources() {
		this.sourceList.clear();
	}

	private ColumnMeta createColumn(String name) {
		String categoryName = "";
		// Every column built from a bare name is typed VARCHAR, carries the table's catalog,
		// schema and table, an empty category, and uses the name for both name arguments.
		return new ColumnMeta(this.declaredColumns.count(),
				this.table.getCatalog(),
				this.table.getSchema(),
				this.table.getTable(),
				categoryName,
				name,
				name,
				java.sql.Types.VARCHAR,
				2000,
				0,
				0,
				false,
				false,
				false,
				true,
				true,
				false,
				false, null, null, null);
	}

	private boolean served;

	public void setEnabled(boolean enabled)
	{
	}

	public void reset()
	{
		// Clearing the flag lets the next fetchRecords return the sources again.
		served = false;
	}

	// The rows once per reset, then none.
	public List<ResultContext> fetchRecords()
	{
		// The flag starts false, so the first call returns a copy of the sources; later calls get
		// an empty list until reset.
		List<ResultContext> rows = served ? new ArrayList<ResultContext>() : getSources();
		served = true;
		return rows;
	}

	public String getColumnKey()
	{
		return getTableRef().getTable();
	}

	public ColumnMeta getColumn(String key, int index)
	{
		List<ColumnMeta> columns = getColumnList();
		// An index at or past the column count yields null; a negative index makes the list throw
		// IndexOutOfBoundsException.
		return index < columns.size() ? columns.get(index) : null;
	}
}
