package DravoNex;

// A WHERE part that holds a sub-select (IN (SELECT ..), EXISTS (SELECT ..)).
public class SubqueryFilter implements FilterNode
{
}
