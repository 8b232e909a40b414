package DravoNex;

// Body format of a web request.
public enum ContentFormat
{
	JSON
}
