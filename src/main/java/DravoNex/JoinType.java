package DravoNex;

/**
 * Kinds of join a JoinFetcher runs.
 */
enum JoinType
{
	INNER, LEFT, LEFT_SEMI
}
