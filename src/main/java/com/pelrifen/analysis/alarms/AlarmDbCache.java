package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * This class caches a list of currently-asserted alarms.
 * It periodically refreshes itself from the database.
 * There must only be one of these per enterprise.
 */
public class AlarmDbCache
{
	private static AlarmDbCache _instance = null;
	private TempestTsdb tsdb = null;
	private static boolean _shutdown = false;
	private ArrayList<AlarmAssertion> assertions;
	private ArrayList<AlarmAssertion> recentlyDismissed;
	private ArrayList<Severity> severities;
	private long lastRefresh = 0L;

	/**
	 * The constructor reads nothing from the database; getInstance() performs the first refresh.
	 */
	private AlarmDbCache(TempestTsdb tsdb)
	{
		this.tsdb = tsdb;
		assertions = new ArrayList<AlarmAssertion>();
		severities = new ArrayList<Severity>();
		lastRefresh = System.currentTimeMillis();
		recentlyDismissed = new ArrayList<AlarmAssertion>();
	}

	/**
	 * This method makes sure the instance has been created, and if so
	 * calles a refresh.
	 * @return the instance
	 */
	public static AlarmDbCache getInstance(TempestTsdb tsdb)
	{
		// The instance is built only once and never again after shutdown(); after shutdown this
		// returns null.
		if (_instance == null && !_shutdown)
		{
			_instance = new AlarmDbCache(tsdb);
			_instance.refreshFromDb();
			_instance.lastRefresh = System.currentTimeMillis();
		}
		// Refresh from db no more than every 5 minutes
		if (_instance != null
		 && System.currentTimeMillis() - _instance.lastRefresh > 5 * 60 * 1000L)
		{
			_instance.refreshFromDb();
			_instance.lastRefresh = System.currentTimeMillis();
		}
		return _instance;
	}

	public void shutdown()
	{
		_shutdown = true;
		_instance = null;
	}

	/**
	 * Looks through the asserted alarm list for a matching data ID
	 * and that one or more bits is set in the specified mask.
	 * @param dataId
	 * @param flagMask
	 * @return matching assertion or null
	 */
	public synchronized AlarmAssertion getAssertion(int dataId, int flagMask)
	{
		for(AlarmAssertion aa : assertions)
		{
			if (aa.getDataId() == dataId && (aa.getFlagValue() & flagMask) != 0)
				return aa;
		}
		return null;
	}

	/**
	 * Add a new alarm assertion to list of asserted alarms.
	 * If necessary (because the same id & flag already exists)
	 * delete the old alarm and add it to the history table.
	 * @param newAssert
	 */
	public synchronized void makeAssertion(AlarmAssertion newAssert, int mask)
	{
		try
		{
			// Any existing assertion on this data ID that shares a bit with the mask is dismissed
			// first, so at most one such assertion stays in the list.
			int dataId = newAssert.getDataId();
			doDismiss(dataId, mask, new Date());
			assertions.add(newAssert);
			tsdb.writeAlarmAssertion(newAssert);
			int severityId = newAssert.getSeverityId();
			Logger.instance().debug1("makeAssertion: looking for match for severityId=" + severityId);
			// A severity ID of -1 means no severity, so no action runs.
			if (severityId != -1)
				for(Iterator<Severity> sevIt = severities.iterator(); sevIt.hasNext(); )
				{
					Severity sev = sevIt.next();
					if (sev.getSeverityId() == severityId)
					{
						Logger.instance().debug1("makeAssertion: found, executing severity.");
						sev.assertAlarm(newAssert.getDataDescriptor(), newAssert.getMessage(),
							newAssert.getAssertTime());
						// Only the first severity with a matching ID runs.
						return;
					}
				}
		}
		catch (DbIoException ex)
		{
			Logger.instance().warning("Error deleting alarm: " + ex);
		}
	}

	/**
	 * Dismisses an alarm and notifies the matching severity, if any.
	 *
	 * @param dd
	 * @param flagMask
	 * @param clearTime
	 */
	public synchronized void dismissAlarm(DataDescriptor dd, int flagMask, Date clearTime)
	{
		AlarmAssertion aa = doDismiss(dd.getDataId(), flagMask, clearTime);
		if (aa != null)
		{
			int severityId = aa.getSeverityId();
			if (severityId != -1)
				for(Iterator<Severity> sevIt = severities.iterator(); sevIt.hasNext(); )
				{
					Severity sev = sevIt.next();
					if (sev.getSeverityId() == severityId)
					{
						sev.dismissAlarm(dd, aa.getAssertTime(), clearTime);
						return;
					}
				}
		}
	}

	/**
	 * Does the actual dismiss on the db and internal list 
	 * @return the dismissed assertion or null.
	 */
	private AlarmAssertion doDismiss(int dataId, int flagMask, Date clearTime)
	{
		try
		{
			for(Iterator<AlarmAssertion> aai = assertions.iterator(); aai.hasNext(); )
			{
				AlarmAssertion aa = aai.next();
				// Only the first match is dismissed, even when several assertions share a bit with
				// the mask.
				if (aa.getDataId() == dataId && (aa.getFlagValue() & flagMask) != 0)
				{
					Logger.instance().info("Dismissing alarm on Data ID " + aa.getDataId()
						+ " asserted at time " + aa.getAssertTime()
						+ " with mask 0x" + Integer.toHexString(flagMask));
			
					// The database row is deleted before the assertion is written to history; if
					// the delete throws, the assertion stays in memory.
					tsdb.deleteAlarmAssertion(aa.getDataId(), aa.getSourceId());
					aai.remove();
	
					aa.setEndTime(clearTime);
					aa.setWasDismissed(false);
					aa.setDismissedBy("auto");
					String comment = aa.getComment();
					if (comment == null)
						comment = "";
					else if (!comment.endsWith("limit checker."))
						comment += " - ";
					aa.setComment(comment + "Auto-dismissed by limit checker.");
					tsdb.writeAlarmHistory(aa);

					recentlyDismissed.add(aa);
					
					return aa;
				}
			}
		}
		catch (DbIoException ex)
		{
			Logger.instance().warning("Error dismissing alarm: " + ex);
		}
		return null;
	}

	/**
	 * Refresh the asserted alarms in the list of assertions
	 * from the database.
	 */
	private synchronized void refreshFromDb()
	{
Logger.instance().debug1("AlarmDbCache.refreshFromDb");
		// Every cached entry is first marked as absent; entries that no matching database row
		// marks present again are removed after the merge.
		for(AlarmAssertion myaa : assertions)
			myaa.in_db = false;
		ArrayList<AlarmAssertion> tlist = null;
		try
		{
			tlist = tsdb.getAlarmAssertionList(null, new Date(), false);
		}
		catch (DbIoException ex) 
		{
			Logger.instance().warning("Cannot read alarms from db: " + ex);
			// If the read fails, the in_db flags stay false, but nothing is removed because the
			// method returns before the prune.
			return;
		}
		
		// Keep DB content synched with memory content.
		nextDbAlarm:
			for(AlarmAssertion dbaa : tlist)
		{
			for(AlarmAssertion myaa : assertions)
			{
				if (dbaa.getDataId() == myaa.getDataId()
				 && dbaa.getSourceId() == myaa.getSourceId())
				{
					myaa.in_db = true;
					myaa.setComment(dbaa.getComment());
					continue nextDbAlarm;
				}
			}
			dbaa.in_db = true;
			assertions.add(dbaa);
		}
		for(Iterator<AlarmAssertion> aait = assertions.iterator(); aait.hasNext(); )
		{
			AlarmAssertion myaa = aait.next();
			if (!myaa.in_db)
				aait.remove();
		}

		// Re-read severities
		ArrayList<Severity> dbsevs;
		try
		{
			dbsevs = tsdb.getSeverityList();
		}
		catch (DbIoException ex) 
		{
			Logger.instance().warning("Cannot severities from db: " + ex);
			// A failed severity read also skips the 12-hour prune of recently dismissed alarms.
			return;
		}
		// The count is taken before the loop, so database severities appended in this pass are not
		// matched against one another.
		int numMySevs = severities.size();
Logger.instance().debug2("Read " + dbsevs.size() + " severities from DB.");
		nextDbSev:
			for(Severity dbsev : dbsevs)
		{
			int dbid = dbsev.getSeverityId();
			Date dblmt = dbsev.getLastModified();
			for(int idx=0; idx<numMySevs; idx++)
			{
				Severity mysev = severities.get(idx);
				if (dbid == mysev.getSeverityId())
				{
					Logger.instance().debug2("Matching severity id=" + dbid
						+ ", name=" + dbsev.getSeverityName() 
						+ ", db=" + dblmt + ", cached=" + mysev.getLastModified());
					// A cached severity is replaced and re-initialized only when the database copy
					// is strictly newer. Severities that are gone from the database are never
					// removed.
					if (dblmt.compareTo(mysev.getLastModified()) > 0)
					{
						dbsev.init(tsdb);
						severities.set(idx, dbsev);
					}
					continue nextDbSev;
				}
			}
			Logger.instance().debug2("No match for id=" + dbid + ", will init & keep.");
			dbsev.init(tsdb);
			severities.add(dbsev);
		}
		
		// Don't remember any alarm cleared more than 12 hours ago.
		long cutoff = System.currentTimeMillis() - 12*3600*1000L;
		for(Iterator<AlarmAssertion> aait = recentlyDismissed.iterator(); aait.hasNext(); )
		{
			AlarmAssertion aa = aait.next();
			if (aa.getEndTime().getTime() < cutoff)
				aait.remove();
		}
	}
	
	

	/**
	 * @return true if newaa is the same datid and flag, and assertTime falls
	 * within previous assertion event.
	 */
	public boolean wasDismissed(AlarmAssertion newaa)
	{
		long newAssert = newaa.getAssertTime().getTime();
		for(AlarmAssertion aa : recentlyDismissed)
		{
			if (aa.getDataId() == newaa.getDataId()
			 && aa.getFlagValue() == newaa.getFlagValue()
			 && newAssert >= aa.getAssertTime().getTime()
			 && newAssert <= aa.getEndTime().getTime())
				return true;
		}
		return false;
	}
}
