package DravoNex;

public enum StatementType
{
	SELECT, INSERT, UPDATE, DELETE, CREATE, DROP
}
