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

	public static String toText(String text)
	{
		return text == null ? "" : text;
	}

	public static String toText(int number)
	{
		return Integer.toString(number);
	}

	public static boolean equals(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public static boolean contains(String text, String part, boolean ignoreCase)
	{
		return text != null && part != null && (ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part));
	}

	public static boolean startsWith(String text, String prefix, boolean ignoreCase)
	{
		return text != null && prefix != null && text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	public static boolean endsWith(String text, String suffix, boolean ignoreCase)
	{
		return text != null && suffix != null && text.length() >= suffix.length()
			&& text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
	}

	public static boolean isNumeric(String text)
	{
		try
		{
			new java.math.BigDecimal(text.trim());
			return true;
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}

	public static String[] split(String text, String separator)
	{
		return split(text, false, separator);
	}

	public static String[] split(String text, boolean removeEmpty, String separator)
	{
		java.util.List<String> parts = new java.util.ArrayList<String>();
		for (String part : text.split(java.util.regex.Pattern.quote(separator), -1))
		{
			if (!removeEmpty || !part.isEmpty())
			{
				parts.add(part);
			}
		}
		return parts.toArray(new String[0]);
	}

	public static String[] distinct(String[] values)
	{
		return new java.util.LinkedHashSet<String>(java.util.Arrays.asList(values)).toArray(new String[0]);
	}

	public static String join(java.util.List<String> values)
	{
		return String.join(",", values);
	}

	public static String messageOf(Exception error)
	{
		return KeyException.describe(error);
	}

	// Appends every value of the source parameters to the target.
	public static void copyParameters(ResultContext source, ResultContext target, boolean replace)
	{
		java.util.Map<String, Integer> seen = new java.util.HashMap<String, Integer>();
		for (String name : source.getColumnNames())
		{
			int n = seen.merge(name.toLowerCase(), 1, Integer::sum) - 1;
			target.setValue(name + "#", source.getAt(name, n));
		}
	}

	// The error message paths (first set) and error code paths (second set) of a request.
	public static void applyDefaults(ResultContext results, String[]... sets)
	{
		String[] names = { "errormessagepath#", "errorcodepath#" };
		for (int i = 0; i < names.length && i < sets.length; i++)
		{
			for (int j = 0; sets[i] != null && j < sets[i].length; j++)
			{
				results.setValue(names[i], sets[i][j]);
			}
		}
	}

	public static boolean containsValue(String[] values, String value, boolean ignoreCase)
	{
		for (String each : values)
		{
			if (ignoreCase ? equalsIgnoreCase(each, value) : equals(each, value))
			{
				return true;
			}
		}
		return false;
	}
}
