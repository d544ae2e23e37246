// Stand-in for decodes.db.DataSourceList: the data source records of the database, by name.
package decodes.db;

import java.util.HashMap;

/**
 * All data source records, by name (case-insensitive).
 */
public class DataSourceList
{
	private HashMap<String, DataSource> byName = new HashMap<String, DataSource>();

	/**
	 * @param name data source name
	 * @return the record, or null
	 */
	public synchronized DataSource get(String name)
	{
		return name == null ? null : byName.get(name.toLowerCase());
	}

	/** @return the names of all records, sorted */
	public synchronized java.util.TreeSet<String> getNames()
	{
		java.util.TreeSet<String> names = new java.util.TreeSet<String>();
		for(DataSource ds : byName.values())
			names.add(ds.name);
		return names;
	}

	/** @param ds a record to add (replaces one of the same name) */
	public synchronized void add(DataSource ds)
	{
		byName.put(ds.name.toLowerCase(), ds);
	}

	/** Re-reads all records from the database. */
	public void read()
		throws DatabaseException
	{
		HashMap<String, DataSource> m = new HashMap<String, DataSource>();
		for(DataSource ds : Database.getDb().getDbIo().readDataSources())
			m.put(ds.name.toLowerCase(), ds);
		synchronized(this) { byName = m; }
	}
}
