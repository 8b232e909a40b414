package DravoNex;

// What a BulkRowsManager needs from its connection: the table sources, the settings and the logger.
public class BulkRowsRuntimeContext
{
	private final DataSource dataSource;
	private final MemoryTableSource defaultSource = new MemoryTableSource();
	private final Logger logger = new Logger(System.err);
	private SQLiteSource cacheSource;
	private BulkRowsManager bulkRowsManager;

	public BulkRowsRuntimeContext(DataSource dataSource)
	{
		this.dataSource = dataSource;
		this.logger.verbosity = dataSource.getInt("Verbosity", 0);
	}

	// A connection declares no bulk columns of its own.
	public BulkRowsInfo getBulkRowsInfo()
	{
		return null;
	}

	// The #CACHE tables: a SQLite database at the CacheLocation property, else in memory.
	public SQLiteSource getCacheSource(boolean create)
	{
		if (this.cacheSource == null)
		{
			String location = this.dataSource.getProperty("CacheLocation");
			this.cacheSource = new SQLiteSource("jdbc:sqlite:" + (SettingsUtil.isNullOrEmpty(location) ? ":memory:" : location));
		}
		return this.cacheSource;
	}

	public BulkRowsRuntimeContext getConnectionManager()
	{
		return this;
	}

	public MemoryTableSource getDefaultSource()
	{
		return this.defaultSource;
	}

	public DataSource getConnectionSettings()
	{
		return this.dataSource;
	}

	public Logger getLogger()
	{
		return this.logger;
	}

	// The connection's bulk rows manager; its columns are the LastResultInfo schema.
	public BulkRowsManager getBulkRowsManager()
	{
		if (this.bulkRowsManager == null)
		{
			this.bulkRowsManager = new BulkRowsManager(this);
		}
		return this.bulkRowsManager;
	}
}
