package DravoNex;

import java.util.List;

/**
 * Pivoted row being built: one cell per pivot column.
 */
class PivotRow implements DataRow
{
	private final List<String> pivotColumns;
	private final CellValue[] cells;

	public PivotRow(ColumnMeta[] outputSchema, List<String> pivotColumns, boolean count)
	{
		this.pivotColumns = pivotColumns;
		cells = new CellValue[outputSchema.length];
		for (int i = 0; i < cells.length; i++)
		{
			cells[i] = new CellValue(count);
		}
	}

	// a value that names no pivot column is ignored
	public void setPivotValue(Object value)
	{
		for (int i = 0; i < pivotColumns.size(); i++)
		{
			if (SettingsUtil.equalsIgnoreCase(pivotColumns.get(i), String.valueOf(value)))
			{
				cells[i].add(value);
			}
		}
	}

	@Override
	public Object getValue(int index)
	{
		return cells[index];
	}

	@Override
	public int size()
	{
		return cells.length;
	}
}
