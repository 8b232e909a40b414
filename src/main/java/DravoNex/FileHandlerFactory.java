package DravoNex;

class FileHandlerFactory
{
	public static FileHandler create(ConfigSource configSource)
	{
		return new LocalFileHandler(configSource);
	}
}
