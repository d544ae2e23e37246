// Stand-in for decodes.db.DataSource: a data source record (an LRGS server, or a hot-backup group of them).
package decodes.db;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A data source record. For an LRGS source the argument is "host=..., port=..., username=...".
 * A "hotbackupgroup" holds member sources by sequence number.
 */
public class DataSource
{
	/** Database id (-1 = not stored). */
	public int id = -1;
	/** Unique name. */
	public String name;
	/** Type, e.g. "lrgs" or "hotbackupgroup". */
	public String dataSourceType;
	/** Argument string: comma-separated name=value pairs. */
	public String dataSourceArg;
	private TreeMap<Integer, DataSource> members = new TreeMap<Integer, DataSource>();

	/**
	 * @param name the name
	 * @param type the type
	 */
	public DataSource(String name, String type)
	{
		this.name = name;
		this.dataSourceType = type;
	}

	/**
	 * Adds a member to a group.
	 * @param seq sequence number (lower is tried first)
	 * @param ds the member (null when the named source was not found)
	 */
	public void addGroupMember(int seq, DataSource ds)
	{
		members.put(seq, ds);
	}

	/** @return the group members in sequence order (may hold nulls) */
	public ArrayList<DataSource> getGroupMembers()
	{
		ArrayList<DataSource> ret = new ArrayList<DataSource>();
		for(Map.Entry<Integer, DataSource> e : members.entrySet())
			ret.add(e.getValue());
		return ret;
	}

	/** @return the argument string as properties */
	public Properties getArguments()
	{
		Properties p = new Properties();
		if (dataSourceArg != null)
			for(String pair : dataSourceArg.split(","))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					p.setProperty(pair.substring(0, eq).trim(), pair.substring(eq+1).trim());
			}
		return p;
	}
}
