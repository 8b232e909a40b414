package DravoNex;

import java.util.Hashtable;

// Per-connection cache (resolved company file id, bulk rows manager).
public class SessionService extends Hashtable<String, Object>
{
}
