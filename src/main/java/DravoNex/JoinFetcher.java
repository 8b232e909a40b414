package DravoNex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Nested-loop join: reads the inner source again for every outer row.
 */
class JoinFetcher
{
	private final RowSource source;
	private List<ResultContext> page;
	private int position;
	private boolean exhausted;
	private boolean joining;
	private JoinType joinType;

	public JoinFetcher(RowSource source)
	{
		this.source = source;
	}

	public boolean isJoining()
	{
		return joining;
	}

	public JoinType getJoinType()
	{
		return joinType;
	}

	public boolean needsSynchronization()
	{
		return true;
	}

	public boolean needsOpen()
	{
		return true;
	}

	// next inner row; an empty page ends the source until it is opened again
	public DataRow fetch(DataRow outerRow) throws Exception
	{
		while (!exhausted)
		{
			if (page != null && position < page.size())
			{
				return page.get(position++);
			}
			page = source.fetchRecords();
			position = 0;
			exhausted = page == null || page.isEmpty();
		}
		return null;
	}

	// true when the scan stops after a match
	public boolean processRow(boolean isReadOnly)
	{
		return getJoinType() == JoinType.LEFT_SEMI;
	}

	public void restart(DataRow outerRow, List<DataRow> matchedRows) throws Exception
	{
		page = null;
		position = 0;
	}

	/**
	 * Joins the outer rows to the inner source on outer[outerIndex] = inner[innerIndex]; a row pair has null for no inner match.
	 */
	public List<DataRow[]> join(RowSource outer, JoinType type, int outerIndex, int innerIndex) throws Exception
	{
		List<DataRow[]> result = new ArrayList<DataRow[]>();
		joinType = type;
		joining = true;
		boolean first = true;
		outer.reset();
		for (List<ResultContext> outerPage = outer.fetchRecords(); outerPage != null && !outerPage.isEmpty(); outerPage = outer.fetchRecords())
		{
			for (DataRow outerRow : outerPage)
			{
				List<DataRow> matched = new ArrayList<DataRow>();
				if (needsOpen())
				{
					source.reset();
					source.setEnabled(true);
					exhausted = false;
				}
				if (!first || needsSynchronization())
				{
					restart(outerRow, matched);
				}
				first = false;
				Object key = outerRow.getValue(outerIndex);
				for (DataRow row = fetch(outerRow); row != null; row = fetch(outerRow))
				{
					boolean stop = processRow(false);
					if (key != null && Objects.equals(key, row.getValue(innerIndex)))
					{
						matched.add(row);
						if (type != JoinType.LEFT_SEMI)
						{
							result.add(new DataRow[] { outerRow, row });
						}
						if (stop)
						{
							break;
						}
					}
				}
				if (matched.isEmpty() ? type == JoinType.LEFT : type == JoinType.LEFT_SEMI)
				{
					result.add(new DataRow[] { outerRow, null });
				}
			}
		}
		joining = false;
		return result;
	}
}
