// Stand-in for decodes.db.PresentationGroupList: the presentation groups of the database.
package decodes.db;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * All presentation groups, in name order.
 */
public class PresentationGroupList
{
	private ArrayList<PresentationGroup> groups = new ArrayList<PresentationGroup>();

	/**
	 * @param name group name (case-insensitive)
	 * @return the group, or null
	 */
	public synchronized PresentationGroup find(String name)
	{
		for(PresentationGroup pg : groups)
			if (pg.groupName.equalsIgnoreCase(name))
				return pg;
		return null;
	}

	/** @return iterator of the groups */
	public synchronized Iterator<PresentationGroup> iterator()
	{
		return new ArrayList<PresentationGroup>(groups).iterator();
	}

	/** Re-reads all groups from the database. */
	public void read()
		throws DatabaseException
	{
		ArrayList<PresentationGroup> g = Database.getDb().getDbIo().readPresentationGroups();
		synchronized(this) { groups = g; }
	}
}
