package DravoNex;

// One side of a pushed-down comparison: a column or a value.
public class FilterExpression
{
	public ColumnMeta column;
	public String value;

	public FilterExpression(ColumnMeta column, String value)
	{
		this.column = column;
		this.value = value;
	}
}
