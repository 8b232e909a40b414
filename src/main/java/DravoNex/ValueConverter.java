package DravoNex;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;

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
			case Types.VARCHAR: case Types.CHAR: case Types.LONGVARCHAR:
				text = value.toString();
				return precision > 0 && text.length() > precision ? text.substring(0, precision) : text;
			case Types.INTEGER:
				return value instanceof Number ? ((Number)value).intValue() : new BigDecimal(text).intValue();
			case Types.BIGINT:
				return value instanceof Number ? ((Number)value).longValue() : new BigDecimal(text).longValue();
			case Types.DOUBLE:
				return value instanceof Number ? ((Number)value).doubleValue() : Double.parseDouble(text);
			case Types.DECIMAL:
				return value instanceof BigDecimal ? value : new BigDecimal(text);
			case Types.BOOLEAN:
				return value instanceof Boolean ? value : value instanceof Number ? ((Number)value).intValue() != 0 : Boolean.parseBoolean(text);
			case Types.TIMESTAMP:
				return toTimestamp(value, base);
			case Types.DATE:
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
