package DravoNex;

// DELETE of a MYOB AccountRight resource.
public class MyobDeleteRequest extends MyobQueryRequest
{
}
