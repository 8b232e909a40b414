package DravoNex;

public enum LogLevel
{
	ERROR, INFO, DEBUG
}
