package DravoNex;

public class PivotQueryBase extends SelectStatement
{
}
