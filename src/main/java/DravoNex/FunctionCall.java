package DravoNex;

import java.util.List;

public class FunctionCall extends IndexEntry
{
	private final List<IndexEntry> arguments;

	public FunctionCall(String name, String alias, List<IndexEntry> arguments)
	{
		super(name, alias);
		this.arguments = arguments;
	}

	public List<IndexEntry> getArguments()
	{
		return arguments;
	}
}
