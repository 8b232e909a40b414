package DravoNex;

// Text helpers for settings, names and values.
public class SettingsUtil
{
	public static boolean isNullOrEmpty(String text)
	{
		return text == null || text.length() == 0;
	}

	public static boolean equalsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean toBoolean(String text, boolean defaultValue)
	{
		return isNullOrEmpty(text) ? defaultValue : Boolean.parseBoolean(text.trim());
	}

	public static int toInt(String text, int defaultValue)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (RuntimeException e)
		{
			return defaultValue;
		}
	}

	// Trims a name and strips one pair of [..] or ".." around it.
	public static String normalizeName(String name)
	{
		if (name == null)
		{
			return null;
		}
		name = name.trim();
		if (name.length() > 1 && (name.startsWith("[") && name.endsWith("]") || name.startsWith("\"") && name.endsWith("\"")))
		{
			name = name.substring(1, name.length() - 1);
		}
		return name;
	}
}
