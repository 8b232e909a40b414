package DravoNex;

// One file found by FileService.listFiles.
class FileEntry
{
	public final String name;
	public final long length;
	public final boolean isDirectory;
	public final long lastModified;

	public FileEntry(String name, long length, boolean isDirectory, long lastModified)
	{
		this.name = name;
		this.length = length;
		this.isDirectory = isDirectory;
		this.lastModified = lastModified;
	}
}
