package DravoNex;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Buffering data fetcher.
 */
class BufferedFetcher extends JoinFetcher
{
	private Queue<DataRow> pendingRows = new LinkedList<>(); // pending fetch rows already kept for next fetch
	private DataRow currentRow = null; // keep track of current row (from fetch or pending rows).
	private boolean flowing; // flag if we are in mid of processing multi-row.
	private boolean firstCall = true; // flag for first time calling
	private int pendingCount;
	private DataRow lastRow;


	public BufferedFetcher(RowSource fetchSource)
	{
		super(fetchSource);
	}

	private DataRow takeNext()
	{
		DataRow row;
		if (pendingCount > 0 && flowing)
		{
			row = pendingRows.poll();
			pendingCount--;
		}
		else
		{
			row = currentRow;
			currentRow = null;
		}
		return row;
	}

	private boolean offer(DataRow row, boolean bClose)
	{
		if (isJoining())
		{
			pendingRows.add(row);
			return getJoinType() == JoinType.LEFT_SEMI;
		}
		else if (bClose)
		{
			pendingRows.clear();
			flowing = false;
			if (currentRow == null)
			{
				currentRow = row;
			}
		}
		else
		{
			currentRow = row;
			flowing = true;
		}

		pendingCount = pendingRows.size();
		return !bClose;
	}

	@Override
	public boolean needsSynchronization()
	{
		// no initial synchronization needed
		return false;
	}

	@Override
	public boolean needsOpen()
	{
		boolean bNeedOpen = firstCall;
		firstCall = false;

		// only the first open request is honoured, later ones are ignored.
		return bNeedOpen;
	}

	@Override
	public DataRow fetch(DataRow outerRow)
	throws Exception
	{
		// buffered rows are returned first, otherwise the row is fetched from the source.
		DataRow row = takeNext();
		if (row == null)
		{
			row = super.fetch(outerRow);
		}

		// remembered for processRow.
		lastRow = row;

		return row;
	}

	@Override
	public boolean processRow(boolean isReadOnly)
	{
		return offer(lastRow, isReadOnly);
	}

	@Override
	public void restart(final DataRow outerRow, final List<DataRow> matchedRows)
	throws Exception
	{
		pendingCount = pendingRows.size();
		flowing = pendingCount > 0;
	}

}
