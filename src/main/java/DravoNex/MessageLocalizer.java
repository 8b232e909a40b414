package DravoNex;

interface MessageLocalizer
{
	String getMessage(String locale, String message);
}
