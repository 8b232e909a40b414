package DravoNex;

// SELECT of a MYOB AccountRight resource.
public class MyobSelectRequest extends MyobQueryRequest
{
}
