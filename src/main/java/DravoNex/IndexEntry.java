package DravoNex;

// A select item, argument or value of a statement: a column, function, literal, list or `*`.
public abstract class IndexEntry
{
	private String name;
	private String alias;
	private LiteralExpression expression;

	public IndexEntry(String name, String alias)
	{
		this.name = name;
		this.alias = alias;
	}

	public String getName()
	{
		return name;
	}

	public String getColumnName()
	{
		return name;
	}

	public String getAlias()
	{
		return alias;
	}

	public boolean hasAlias()
	{
		return alias != null;
	}

	// The value given to an INSERT column or an UPDATE SET column.
	public LiteralExpression getExpression()
	{
		return expression;
	}

	public void setExpression(LiteralExpression expression)
	{
		this.expression = expression;
	}
}
