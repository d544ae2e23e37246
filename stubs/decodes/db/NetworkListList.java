// Stand-in for decodes.db.NetworkListList: the network lists of the database, by name.
package decodes.db;

import java.util.HashMap;

/**
 * All network lists, by name (case-insensitive).
 */
public class NetworkListList
{
	private HashMap<String, NetworkList> byName = new HashMap<String, NetworkList>();

	/** @return number of lists */
	public synchronized int size()
	{
		return byName.size();
	}

	/**
	 * @param name list name
	 * @return the list, or null
	 */
	public synchronized NetworkList getNetworkList(String name)
	{
		return name == null ? null : byName.get(name.toLowerCase());
	}

	/** Re-reads all lists with their entries from the database. */
	public void read()
		throws DatabaseException
	{
		HashMap<String, NetworkList> m = new HashMap<String, NetworkList>();
		DatabaseIO io = Database.getDb().getDbIo();
		for(NetworkList nl : io.readNetworkListNames())
		{
			io.readNetworkList(nl);
			m.put(nl.name.toLowerCase(), nl);
		}
		synchronized(this) { byName = m; }
	}
}
