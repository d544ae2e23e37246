// Stand-in for decodes.db.PlatformList: the platforms of the database, found by transport id.
package decodes.db;

import java.util.ArrayList;

/**
 * All platforms with their transport ids.
 */
public class PlatformList
{
	private ArrayList<Platform> platforms = new ArrayList<Platform>();

	/**
	 * @param tid transport id (DCP address), case-insensitive
	 * @return the platform, or null
	 */
	public synchronized Platform getByTransportId(String tid)
	{
		if (tid != null)
			for(Platform p : platforms)
				for(String t : p.getTransportIds())
					if (t.equalsIgnoreCase(tid))
						return p;
		return null;
	}

	/** Re-reads all platforms from the database. */
	public void read()
		throws DatabaseException
	{
		ArrayList<Platform> l = Database.getDb().getDbIo().readPlatforms();
		synchronized(this) { platforms = l; }
	}
}
