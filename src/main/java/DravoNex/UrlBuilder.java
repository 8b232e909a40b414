package DravoNex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UrlBuilder
{
	// The path with the non-empty parts appended as its query.
	public static String build(String path, String[] parts, boolean encode, boolean skipEmpty)
	{
		StringBuilder url = new StringBuilder(path);
		char separator = path.contains("?") ? '&' : '?';
		for (String part : parts)
		{
			if (skipEmpty && SettingsUtil.isNullOrEmpty(part))
			{
				continue;
			}
			url.append(separator).append(encode ? URLEncoder.encode(part, StandardCharsets.UTF_8) : part);
			separator = '&';
		}
		return url.toString();
	}
}
