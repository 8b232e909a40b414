package DravoNex;

import java.util.ArrayList;
import java.util.List;

/**
 * Class represents pivot transform engine
 *
 */
class PivotTransform extends TransformBase
{
	/**
	 * Indicates COUNT aggregation function
	 */
	private boolean hasCountAggregation;

	/**
	 * columns names used in pivot statement
	 */
	private List<String> pivotColumns;

	/**
	 * Pivoted data builder
	 */
	private PivotRow pivotBuilder;

	/**
	 * Creates an instance of <code>PivotTransform</code>.
	 *
	 * @param node Pivot function call.
	 * @param source Source row producer.
	 * @throws Exception
	 */
	public PivotTransform(final FunctionCall node, final RowProducer source)
	throws Exception
	{
		super(node.getAlias(), source);
		parsePivotArguments(node);
	}

	// parse pivot statement parameters
	private void parsePivotArguments(FunctionCall node)
	throws Exception
	{
		if (node.getArguments() == null || node.getArguments().size() < 2)
		{
			throw ErrorUtil.wrap(new QueryException("Wrong pivot data."));
		}

		pivotColumns = new ArrayList<String>();
		for (int i = 1; i < node.getArguments().size(); i++)
		{
			pivotColumns.add(node.getArguments().get(i).getName());
		}

		hasCountAggregation =
		SettingsUtil.equalsIgnoreCase(node.getArguments().get(0).getName(), "_@@@PIVOT_COUNT_AGGREGATION@@@_");

	}


	@Override
	public void mapColumn(ColumnRef targetColumn, ColumnRef sourceColumn)
	{
		//ignore key/pivot columns when compare input rows
		if (sourceColumn != null)
		{
			for (String columnName : pivotColumns)
			{
				if (SettingsUtil.equalsIgnoreCase(sourceColumn.getName(), columnName))
				{
					return;
				}
			}
		}
		super.mapColumn(targetColumn, sourceColumn);
	}

	@Override
	public void open(ExecContext context)
	throws Exception
	{
		super.open(context);
		pivotBuilder = new PivotRow(getOutputSchema(), pivotColumns, hasCountAggregation);
	}


	@Override
	protected void applyFilter(ExecContext context) //no filtering applied
	throws Exception
	{
	}


	@Override
	protected ColumnMeta[] buildColumns()
	throws Exception
	{
		RowProducer[] sources = getSources();
		if (sources == null || sources.length < 1)
		{
			throw ErrorUtil.wrap(new QueryException(393217, "Pivot column should be specified."));
		}

		ColumnMeta input = sources[0].getColumn(sources[0].getColumnKey(), 0);

		ColumnMeta[] columns = new ColumnMeta[pivotColumns.size()];
		int i = 0;
		for (String columnName : pivotColumns)
		{
			columns[i++] = new ColumnMeta(
			getTransformName(),
			input.getCatalog(), input.getSchema(), getTableName(), getTableName(), columnName, columnName,
			input.getDataType(), input.getTypeName(), input.getColumnSize(), input.getPrecision(), input.getScale(), input.isNullable(),
			input.isReadOnly(), input.isKey(), input.isIdentity(), input.isHidden(), input.getDescription(), input.getDefaultValue(),
			null, null, null);
		}

		return columns;
	}


	@Override
	protected DataRow toRow(DataRow currentRow)
	throws Exception
	{
		//get column value from the last column
		pivotBuilder.setPivotValue(currentRow.getValue(currentRow.size() - 1));
		return pivotBuilder;
	}


	@Override
	protected CellValue getCell(DataRow row, int index)
	throws Exception
	{
		return (CellValue)row.getValue(index);
	}


}
