package DravoNex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ResultSetModel implements RowProducer {

	private ColumnRef session;
	private ColumnCollection dataTable;
	private ArrayList<String> columnNames;
	private List<ResultContext> sourceList;
	private HashMap indexMap;
	private Hashtable<String, Integer> nameIndex;

	public ResultSetModel(ColumnRef session, List<ColumnMeta> srcColumns) throws  QueryException {
		this.session = session;

        this.nameIndex = new Hashtable<String, Integer>();
		this.sourceList = new ArrayList<ResultContext>();

		if (srcColumns != null) {
			for (ColumnMeta srcColumn : srcColumns) {
				addColumn(srcColumn);
			}
		}
	}


	public int getColumnCount() {
		return (this.indexMap == null) ? 0 : this.indexMap.size();
	}


	public boolean addColumn(ColumnMeta column) {
		String columnName = column.getName();
		if(this.nameIndex.containsKey(columnName)) {
			return false;
		}

		String columnNameLow = columnName.toLowerCase();
		if (this.nameIndex.containsKey(columnNameLow)) {
			return false;
		}

		int columnIndex = (this.dataTable == null) ? 0 : this.dataTable.count();
        this.nameIndex.put(columnName, columnIndex);
        this.nameIndex.put(columnNameLow, columnIndex);

		if (this.indexMap == null) {
			this.indexMap = new HashMap();
		}

		if (this.dataTable == null) {
			this.dataTable = new ColumnCollection();
		}

		this.indexMap.put(columnNameLow, columnIndex);

		this.dataTable.add(column);

		this.dataTable.refresh();
		return true;
	}


	public boolean addColumn(IndexEntry index) {
		String columnName = index.getColumnName();
		if (this.nameIndex.containsKey(columnName)) {
			return false;
		}

		String columnNameLow = columnName.toLowerCase();
		if (this.nameIndex.containsKey(columnNameLow)) {
			return false;
		}

		int columnIndex = (this.dataTable == null) ? 0 : this.dataTable.count();
        this.nameIndex.put(columnName, columnIndex);
        this.nameIndex.put(columnNameLow, columnIndex);

		if (this.indexMap == null) {
			this.indexMap = new HashMap();
		}

		if (this.dataTable == null) {
			this.dataTable = new ColumnCollection();
		}

		this.indexMap.put(columnNameLow, columnIndex);

		ColumnMeta cs = createColumn(columnName);
		this.dataTable.add(cs);

		this.dataTable.refresh();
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

		int columnIndex = (this.dataTable == null) ? 0 : this.dataTable.count();
        this.nameIndex.put(columnName, columnIndex);
        this.nameIndex.put(columnNameLow, columnIndex);

		if (this.indexMap == null) {
			this.indexMap = new HashMap();
		}

		if (this.dataTable == null) {
			this.dataTable = new ColumnCollection();
		}

		this.indexMap.put(columnNameLow, columnIndex);

		ColumnMeta cs = createColumn(columnName);
		this.dataTable.add(cs);

		this.dataTable.refresh();
		return true;
	}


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


	public ColumnRef getConnection() {
		return this.session;
	}


	public ColumnMeta[] getColumns() {
		List colList = getColumnList();
		return (ColumnMeta[])colList.toArray(new ColumnMeta[colList.size()]);
	}


	public List<ColumnMeta> getColumnList() {
		List colList = new ArrayList();

		if (this.dataTable != null) {
			return this.dataTable.toList();
		} else if (this.sourceList.size() > 0) {
			// Without declared columns, use the first source's column names.
			ResultContext src = (ResultContext)this.sourceList.get(0);
			List srcColList = java.util.Arrays.asList(src.getColumnNames());

			for (Object srcColList1 : srcColList) {
				String colName = (String) srcColList1;
				ColumnMeta cs = new ColumnMeta(colName, colName);
				colList.add(cs);
			}
		}

		return colList;
	}


	public List<ResultContext> getSources() {
		List sourceList = new ArrayList();

		for (ResultContext src : this.sourceList) {
			sourceList.add(src);
		}
		return sourceList;
	}


	public int getSourceCount() {
		return this.sourceList == null ? 0 : this.sourceList.size();
	}


	public void addSource(ResultContext source) {
		this.sourceList.add(source);
	}


	public void addSourceFromVector(Vector vector) throws Exception {
		ResultContext viewContext = new ResultContext(this.indexMap, vector);

		addSource(viewContext);
	}


	public void clearSources() {
		this.sourceList.clear();
	}

	private ColumnMeta createColumn(String name) {
		String categoryName = "";
		return new ColumnMeta(this.dataTable.count(),
				this.session.getCatalog(),
				this.session.getSchema(),
				this.session.getTable(),
				categoryName,
				name,
				name,
				12,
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
		served = false;
	}

	// The rows once per reset, then none.
	public List<ResultContext> fetchRecords()
	{
		List<ResultContext> rows = served ? new ArrayList<ResultContext>() : getSources();
		served = true;
		return rows;
	}

	public String getColumnKey()
	{
		return getConnection().getTable();
	}

	public ColumnMeta getColumn(String key, int index)
	{
		List<ColumnMeta> columns = getColumnList();
		return index < columns.size() ? columns.get(index) : null;
	}
}
