package DravoNex;

// Base of entries that can be copied with clone().
class CloneableEntry implements Cloneable
{
}
