package DravoNex;

// An entity of a relational statement.
public interface RelationalEntity
{
}
