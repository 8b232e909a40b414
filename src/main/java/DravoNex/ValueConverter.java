package DravoNex;

import java.math.BigDecimal;
import java.sql.Timestamp;

// Converts values to the Java type of a java.sql.Types code.
public class ValueConverter
{
	// VARCHAR and CHAR values are cut to the precision when it is set.
	public Object convert(Object value, int sqlType, int precision, DateTimeValue base) throws QueryException
	{
		if (value == null)
		{
			return null;
		}
		String text = value instanceof Timestamp ? value.toString() : value.toString().trim();
		switch (sqlType)
		{
			case 12: case 1: case -1:
				text = value.toString();
				return precision > 0 && text.length() > precision ? text.substring(0, precision) : text;
			case 4:
				return value instanceof Number ? ((Number)value).intValue() : new BigDecimal(text).intValue();
			case -5:
				return value instanceof Number ? ((Number)value).longValue() : new BigDecimal(text).longValue();
			case 8:
				return value instanceof Number ? ((Number)value).doubleValue() : Double.parseDouble(text);
			case 3:
				return value instanceof BigDecimal ? value : new BigDecimal(text);
			case 16:
				return value instanceof Boolean ? value : value instanceof Number ? ((Number)value).intValue() != 0 : Boolean.parseBoolean(text);
			case 93:
				return toTimestamp(value, base);
			case 91:
				return new java.sql.Date(toTimestamp(value, base).getTime());
			default:
				return value;
		}
	}

	public Timestamp toTimestamp(Object value, DateTimeValue base) throws QueryException
	{
		if (value == null || value instanceof Timestamp)
		{
			return (Timestamp)value;
		}
		return Timestamp.from(DateTimeValue.parse(value.toString()).getTime().toInstant());
	}
}
