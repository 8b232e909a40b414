package DravoNex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Base of the row transforms: groups the rows of its first source on the key columns and builds one row per group.
 */
abstract class TransformBase implements RowProducer
{
	private final String name;
	private final RowProducer[] sources;
	private ColumnMeta[] schema;
	private List<ColumnMeta> inputColumns;
	private final List<Integer> keys = new ArrayList<Integer>();
	private boolean served;

	public TransformBase(String name, RowProducer... sources)
	{
		this.name = name;
		this.sources = Arrays.stream(sources).filter(Objects::nonNull).toArray(RowProducer[]::new);
	}

	public RowProducer[] getSources()
	{
		return sources;
	}

	public String getTransformName()
	{
		return name;
	}

	public String getTableName()
	{
		return name;
	}

	public ColumnMeta[] getOutputSchema()
	{
		return schema;
	}

	/**
	 * Builds the output columns and takes every input column but the last (the value) as a group key.
	 */
	public void open(ExecContext context) throws Exception
	{
		schema = buildColumns();
		RowProducer source = sources[0];
		inputColumns = new ArrayList<ColumnMeta>();
		for (ColumnMeta column; (column = source.getColumn(source.getColumnKey(), inputColumns.size())) != null; )
		{
			inputColumns.add(column);
		}
		keys.clear();
		for (ColumnMeta column : inputColumns.subList(0, inputColumns.size() - 1))
		{
			ColumnRef reference = ColumnRef.of(column.getCatalog(), column.getSchema(), column.getTable()).column(column.getName()).build();
			mapColumn(reference, reference);
		}
		// the output rows hold the keys, then the output columns
		for (int i = 0; i < schema.length; i++)
		{
			schema[i].setOrdinal(keys.size() + i);
		}
		applyFilter(context);
		reset();
	}

	public void mapColumn(ColumnRef targetColumn, ColumnRef sourceColumn)
	{
		for (int i = 0; i < inputColumns.size(); i++)
		{
			if (SettingsUtil.equalsIgnoreCase(inputColumns.get(i).getName(), sourceColumn.getName()))
			{
				keys.add(i);
				return;
			}
		}
	}

	protected abstract void applyFilter(ExecContext context) throws Exception;

	protected abstract ColumnMeta[] buildColumns() throws Exception;

	protected abstract DataRow toRow(DataRow currentRow) throws Exception;

	protected abstract CellValue getCell(DataRow row, int index) throws Exception;

	/**
	 * Reads the source and returns one row per group of equal keys: the keys, then the output cells.
	 */
	@Override
	public List<ResultContext> fetchRecords() throws Exception
	{
		List<ResultContext> result = new ArrayList<ResultContext>();
		if (served)
		{
			return result;
		}
		served = true;
		Map<List<Object>, List<DataRow>> groups = new LinkedHashMap<List<Object>, List<DataRow>>();
		RowSource source = sources[0];
		source.reset();
		for (List<ResultContext> page = source.fetchRecords(); page != null && !page.isEmpty(); page = source.fetchRecords())
		{
			for (DataRow row : page)
			{
				List<Object> key = new ArrayList<Object>();
				for (int index : keys)
				{
					key.add(row.getValue(index));
				}
				groups.computeIfAbsent(key, k -> new ArrayList<DataRow>()).add(row);
			}
		}
		for (Map.Entry<List<Object>, List<DataRow>> group : groups.entrySet())
		{
			ResultContext output = new ResultContext();
			for (int i = 0; i < keys.size(); i++)
			{
				output.setValue(inputColumns.get(keys.get(i)).getName(), group.getKey().get(i));
			}
			DataRow accumulated = null;
			for (DataRow row : group.getValue())
			{
				accumulated = toRow(row);
			}
			for (int i = 0; i < schema.length; i++)
			{
				CellValue cell = getCell(accumulated, i);
				output.setValue(schema[i].getName(), cell.getValue());
				cell.clear();
			}
			result.add(output);
		}
		return result;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		for (RowProducer source : sources)
		{
			source.setEnabled(enabled);
		}
	}

	@Override
	public void reset()
	{
		served = false;
	}

	@Override
	public String getColumnKey()
	{
		return name;
	}

	@Override
	public ColumnMeta getColumn(String key, int index)
	{
		if (index < keys.size())
		{
			return inputColumns.get(keys.get(index));
		}
		return index - keys.size() < schema.length ? schema[index - keys.size()] : null;
	}
}
