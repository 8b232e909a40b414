package DravoNex;

public class PivotQueryBase extends QueryBase
{
}
