package DravoNex;

public interface DefinitionProvider
{
	CreateTableDefinition getDefinition();
}
