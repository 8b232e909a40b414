package DravoNex;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Push-down plan of a query: what goes to the data source and what is evaluated locally.
 */
class QueryPlan
{
	public PlanType type;
	public final List<Object> pushed = new ArrayList<Object>();
	public final List<Object> local = new ArrayList<Object>();
	public final List<Object> localFilters = new ArrayList<Object>();
	public final List<FilterNode> unsupported = new ArrayList<FilterNode>();
	public final Map<FilterNode, FilterHint> hints = new IdentityHashMap<FilterNode, FilterHint>();
	public boolean pagingPushed;
	public QueryException error;

	public QueryPlan(PlanType type)
	{
		this.type = type;
	}
}
