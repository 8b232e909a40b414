package DravoNex;

public enum LogModules
{
	BULK
}
