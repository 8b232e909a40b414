package DravoNex;

// UPDATE of a MYOB AccountRight resource.
public class MyobUpdateRequest extends MyobQueryRequest
{
}
