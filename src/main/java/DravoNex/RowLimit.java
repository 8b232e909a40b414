package DravoNex;

public final class RowLimit
{
	public static final RowLimit NONE = new RowLimit(null);

	private final Integer limit;

	public RowLimit(Integer limit)
	{
		this.limit = limit;
	}

	public boolean isSet()
	{
		return limit != null;
	}

	public int valueOr(int defaultValue)
	{
		return limit == null ? defaultValue : limit;
	}
}
