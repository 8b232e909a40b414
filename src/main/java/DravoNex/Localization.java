package DravoNex;

import java.util.Locale;

// Formats messages in the default locale's language through a MessageLocalizer.
class Localization
{
	public static final String JAPANESE = "ja";

	public static String formatMessage(MessageLocalizer localizer, String messageText, Object... arguments)
	{
		String message = localizer.getMessage(Locale.getDefault().getLanguage(), messageText);
		for (int index = 0; index < arguments.length; index++)
		{
			message = message.replace("{" + index + "}", String.valueOf(arguments[index]));
		}
		return message;
	}

	public static QueryException createException(MessageLocalizer localizer, String errorKey, String messageText, Object... arguments)
	{
		return new QueryException(errorKey, formatMessage(localizer, messageText, arguments));
	}
}
