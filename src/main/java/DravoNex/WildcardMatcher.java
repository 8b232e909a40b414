package DravoNex;

// Matches file names against a pattern: '*' any run of characters, '?' one character, case ignored.
class WildcardMatcher
{
	public static boolean matches(String name, String pattern)
	{
		String text = name.toLowerCase();
		String mask = pattern.toLowerCase();
		int textIndex = 0;
		int maskIndex = 0;
		int starIndex = -1;
		int starTextIndex = 0;
		while (textIndex < text.length())
		{
			if (maskIndex < mask.length() && (mask.charAt(maskIndex) == '?' || mask.charAt(maskIndex) == text.charAt(textIndex)))
			{
				textIndex++;
				maskIndex++;
			}
			else if (maskIndex < mask.length() && mask.charAt(maskIndex) == '*')
			{
				starIndex = maskIndex++;
				starTextIndex = textIndex;
			}
			else if (starIndex >= 0)
			{
				maskIndex = starIndex + 1;
				textIndex = ++starTextIndex;
			}
			else
			{
				return false;
			}
		}
		while (maskIndex < mask.length() && mask.charAt(maskIndex) == '*')
		{
			maskIndex++;
		}
		return maskIndex == mask.length();
	}
}
