package DravoNex;

/**
 * Hint a plan keeps for a filter the request layer rewrites.
 */
class FilterHint
{
	enum Level
	{
		None, Ultimate
	}

	public final Level level;
	public final int value;

	public FilterHint(Level level, int value)
	{
		this.level = level;
		this.value = value;
	}
}
