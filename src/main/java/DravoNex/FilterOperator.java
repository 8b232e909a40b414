package DravoNex;

// Comparison operator: its SQL symbol (other:supportedoperators lists) and its OData word ($filter).
public enum FilterOperator
{
	EQUAL("=", "eq"), NOT_EQUAL("!=", "ne"), LESS("<", "lt"), LESS_EQUAL("<=", "le"), GREATER(">", "gt"), GREATER_EQUAL(">=", "ge"), LIKE("LIKE", null), IN("IN", null);

	private final String symbol;
	private final String odataName;

	FilterOperator(String symbol, String odataName)
	{
		this.symbol = symbol;
		this.odataName = odataName;
	}

	public String getSymbol()
	{
		return symbol;
	}

	public String getODataName()
	{
		return odataName;
	}
}
