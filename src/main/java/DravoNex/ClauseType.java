package DravoNex;

/**
 * Clause a local filter belongs to.
 */
enum ClauseType
{
	Where
}
