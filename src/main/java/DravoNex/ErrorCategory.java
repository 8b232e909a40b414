package DravoNex;

public enum ErrorCategory
{
	SQL, BULK
}
