package DravoNex;

public class CreateTableColumnDefinition
{
	public String name;
	public String typeName;
	public String size;
	public String scale;
}
