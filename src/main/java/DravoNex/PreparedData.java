package DravoNex;

import java.util.ArrayList;

// The parameter values bound to a statement, in order.
public class PreparedData extends ArrayList<QueryParameter>
{
}
