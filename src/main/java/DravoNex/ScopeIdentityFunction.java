package DravoNex;

import java.util.List;

/**
 * <p> SCOPE_IDENTITY scalar function.
 */
class ScopeIdentityFunction extends ScalarFunction
{
	public ScopeIdentityFunction()
	{
		super("SCOPE_IDENTITY", 12, 0, 0);
	}

	/**
	 * Evaluates scalar function
	 *
	 * @param state		Function state.
	 * @param pl Parameter list
	 * @return Function evaluation result.
	 * @throws Exception on error.
	 */
	@Override
	public Object evaluate(final EvalContext state, final Object[] pl)
	throws Exception
	{
		final DataSource p = state.getDataSource();

		if (p instanceof ServiceDataSource)
		{
			ResultSetModel ic = ((ServiceDataSource)p).getLastInsert();
			if (ic == null || SettingsUtil.isNullOrEmpty(ic.getConnection().getTable()))
			{
				return null; // no table recorded for the last insert.
			}

			// look up the identity column value in the first result.
			try
			{
				ColumnMeta[] cis = p.getColumns(ic.getConnection().getCatalog(), ic.getConnection().getSchema(), ic.getConnection().getTable());
				for (int i = 0; cis != null && i < cis.length; i++)
				{
					if (cis[i].isIdentity())
					{
						String idColumnName = cis[i].getName();
						List<ResultContext> sources = ic.getSources();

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
