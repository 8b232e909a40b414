package DravoNex;

class SettingsUtil
{
	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.isEmpty();
	}
}
