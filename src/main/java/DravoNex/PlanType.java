package DravoNex;

/**
 * How much of a query a plan runs on the data source.
 */
enum PlanType
{
	None, Full, Partial
}
