package DravoNex;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

// A point in time in the system zone.
public class DateTimeValue
{
	private final ZonedDateTime time;

	private DateTimeValue(ZonedDateTime time)
	{
		this.time = time;
	}

	public static DateTimeValue now()
	{
		return new DateTimeValue(ZonedDateTime.now());
	}

	// Parses "yyyy-MM-dd[ HH:mm:ss[.f]]" or ISO text with 'T' and an optional zone.
	public static DateTimeValue parse(String text) throws QueryException
	{
		try
		{
			String iso = text.trim().replace(' ', 'T');
			if (iso.length() == 10)
			{
				return new DateTimeValue(LocalDate.parse(iso).atStartOfDay(ZoneId.systemDefault()));
			}
			try
			{
				return new DateTimeValue(ZonedDateTime.parse(iso));
			}
			catch (DateTimeParseException e)
			{
				return new DateTimeValue(LocalDateTime.parse(iso).atZone(ZoneId.systemDefault()));
			}
		}
		catch (DateTimeParseException e)
		{
			throw new QueryException("Unable to parse '" + text + "' as a date.", e);
		}
	}

	public String format(String pattern)
	{
		return time.format(DateTimeFormatter.ofPattern(pattern));
	}

	public int getYear()
	{
		return time.getYear();
	}

	ZonedDateTime getTime()
	{
		return time;
	}
}
