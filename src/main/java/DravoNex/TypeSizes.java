package DravoNex;

import java.sql.Types;

public class TypeSizes
{
	// {size, precision, scale} of a java.sql.Types code: the given size and scale, else the type's defaults.
	public static int[] forType(DataSource dataSource, int type, String typeName, Integer size, Integer scale, boolean unicode)
	{
		int[] sizes;
		switch (type)
		{
			case Types.INTEGER: sizes = new int[] { 10, 10, 0 }; break;
			case Types.BIGINT: sizes = new int[] { 19, 19, 0 }; break;
			case Types.BOOLEAN: case Types.BIT: sizes = new int[] { 1, 1, 0 }; break;
			case Types.DOUBLE: sizes = new int[] { 15, 15, 0 }; break;
			case Types.DECIMAL: case Types.NUMERIC: sizes = new int[] { 38, 38, 10 }; break;
			case Types.TIMESTAMP: sizes = new int[] { 23, 23, 3 }; break;
			case Types.DATE: sizes = new int[] { 10, 10, 0 }; break;
			default: sizes = new int[] { 2000, 2000, 0 };
		}
		if (size != null)
		{
			sizes[0] = size;
			sizes[1] = size;
		}
		if (scale != null)
		{
			sizes[2] = scale;
		}
		return sizes;
	}
}
