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
	 * @param ce Data source.
	 * @param cp Command to execute.
	 * @return Execution result.
	 * @throws Exception Thrown if statement execution fails.
	 */
	int execute(DataSource ce, QueryContext cp)
	throws Exception;

	/**
	 * Executes a statement
	 *
	 * @param ce Data source.
	 * @param cp Command to execute.
	 * @param sources Result contexts.
	 * @return Execution result.
	 * @throws Exception Thrown if statement execution fails.
	 */
	int execute(DataSource ce, QueryContext cp, List<ResultContext> sources)
	throws Exception;
}
