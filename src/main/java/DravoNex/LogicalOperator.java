package DravoNex;

public enum LogicalOperator
{
	And, Or
}
