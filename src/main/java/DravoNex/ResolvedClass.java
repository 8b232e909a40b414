package DravoNex;

public class ResolvedClass
{
	public Class<?> type;
}
