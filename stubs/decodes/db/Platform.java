// Stand-in for decodes.db.Platform: a platform record (site, designator, transport ids).
package decodes.db;

import java.util.ArrayList;

/**
 * A platform: the station at a site, told apart by its designator, reached through its
 * transport media (the first one is the preferred transport id).
 */
public class Platform
{
	private int id;
	private int siteId;
	private String platformDesignator;
	private ArrayList<String> transportIds = new ArrayList<String>();

	/**
	 * @param id database id
	 * @param siteId id of its site (-1 = none)
	 * @param platformDesignator designator, or null
	 */
	public Platform(int id, int siteId, String platformDesignator)
	{
		this.id = id;
		this.siteId = siteId;
		this.platformDesignator = platformDesignator;
	}

	/** @return the database id */
	public int getId() { return id; }

	/** @return the designator, or null */
	public String getPlatformDesignator() { return platformDesignator; }

	/** @param tid a transport id (DCP address) of this platform */
	public void addTransportId(String tid) { transportIds.add(tid); }

	/** @return the transport ids */
	public ArrayList<String> getTransportIds() { return transportIds; }

	/** @return the preferred transport id, or null */
	public String getPreferredTransportId()
	{
		return transportIds.isEmpty() ? null : transportIds.get(0);
	}

	/** @return the site from the in-memory database, or null */
	public Site getSite()
	{
		for(Site s : Database.getDb().siteList)
			if (s.getId() == siteId)
				return s;
		return null;
	}

	/** @return the display name of the site, or null */
	public String getSiteName()
	{
		Site s = getSite();
		return s == null ? null : s.getDisplayName();
	}

	/** @return a name usable in file names: site name, designator and/or transport id */
	public String makeFileName()
	{
		String s = getSiteName();
		if (s == null)
			s = getPreferredTransportId();
		if (s == null)
			s = "platform" + id;
		if (platformDesignator != null && platformDesignator.trim().length() > 0)
			s = s + "-" + platformDesignator.trim();
		return s.replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
