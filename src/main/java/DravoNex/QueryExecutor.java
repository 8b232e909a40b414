package DravoNex;

import java.util.List;

/**
 * Statement execution interface
 *
 */
public interface QueryExecutor
{
	/**
	 * Executes a statement
	 *
	 * @param dataSource Data source.
	 * @param query Command to execute.
	 * @return Execution result.
	 * @throws Exception Thrown if statement execution fails.
	 */
	int execute(DataSource dataSource, QueryContext query)
	throws Exception;

	/**
	 * Executes a statement
	 *
	 * @param dataSource Data source.
	 * @param query Command to execute.
	 * @param sources Result contexts.
	 * @return Execution result.
	 * @throws Exception Thrown if statement execution fails.
	 */
	int execute(DataSource dataSource, QueryContext query, List<ResultContext> sources)
	throws Exception;
}
