package DravoNex;

// INSERT of a MYOB AccountRight resource.
public class MyobInsertRequest extends MyobQueryRequest
{
}
