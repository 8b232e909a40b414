package DravoNex;

// Configuration of the file service: the base directory of relative paths.
public class ConfigSource
{
	private final String baseDirectory;

	public ConfigSource(String baseDirectory)
	{
		this.baseDirectory = baseDirectory;
	}

	public String getBaseDirectory()
	{
		return baseDirectory;
	}
}
