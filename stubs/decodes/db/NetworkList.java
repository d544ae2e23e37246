// Stand-in for decodes.db.NetworkList: a named list of transport ids (DCP addresses).
package decodes.db;

import java.util.ArrayList;
import java.util.Date;

/**
 * A network list: the transport ids it selects and the time it was last modified.
 */
public class NetworkList
{
	/** Database id (-1 = not stored). */
	public int id = -1;
	/** The list name. */
	public String name;
	/** Last modification time as read from the database. */
	public Date lastModifyTime;
	private ArrayList<String> transportIds = new ArrayList<String>();

	/** @param name the list name */
	public NetworkList(String name)
	{
		this.name = name;
	}

	/** @return the transport ids */
	public synchronized ArrayList<String> getTransportIds()
	{
		return new ArrayList<String>(transportIds);
	}

	/** @param tid a transport id to add */
	public synchronized void addTransportId(String tid)
	{
		transportIds.add(tid);
	}

	/** Removes all entries. */
	public synchronized void clear()
	{
		transportIds.clear();
	}

	/** Re-reads the entries and modify time from the database. */
	public void read()
		throws DatabaseException
	{
		Database.getDb().getDbIo().readNetworkList(this);
	}

	/** Prepares the list for use in a retrieval (nothing to do in this stand-in). */
	public void prepareForExec()
	{
	}
}
