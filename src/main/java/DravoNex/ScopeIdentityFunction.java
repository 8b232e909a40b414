package DravoNex;

import java.util.List;

/**
 * <p> SCOPE_IDENTITY scalar function.
 */
class ScopeIdentityFunction extends ScalarFunction
{
	public ScopeIdentityFunction()
	{
		super("SCOPE_IDENTITY", java.sql.Types.VARCHAR, 0, 0);
	}

	/**
	 * Evaluates scalar function
	 *
	 * @param context		Function state.
	 * @param arguments Parameter list
	 * @return Function evaluation result.
	 * @throws Exception on error.
	 */
	@Override
	public Object evaluate(final EvalContext context, final Object[] arguments)
	throws Exception
	{
		final DataSource dataSource = context.getDataSource();

		if (dataSource instanceof ServiceDataSource)
		{
			ResultSetModel lastInsert = ((ServiceDataSource)dataSource).getLastInsert();
			if (lastInsert == null || SettingsUtil.isNullOrEmpty(lastInsert.getTableRef().getTable()))
			{
				return null; // no table recorded for the last insert.
			}

			// look up the identity column value in the first result.
			try
			{
				ColumnMeta[] columns = dataSource.getColumns(lastInsert.getTableRef().getCatalog(), lastInsert.getTableRef().getSchema(), lastInsert.getTableRef().getTable());
				for (int i = 0; columns != null && i < columns.length; i++)
				{
					if (columns[i].isIdentity())
					{
						String idColumnName = columns[i].getName();
						List<ResultContext> sources = lastInsert.getSources();

						if (sources != null && sources.size() > 0 && idColumnName != null)
						{
							return sources.get(0).getValue(idColumnName.toLowerCase());
						}
					}
				}
			}
			catch (Exception e)
			{
				// do nothing.
			}
		}

		return null;
	}
}
