/*
 * Holds one alarm severity and the alarm actions attached to it, and fans each assert or dismiss
 * event out to those actions. init must be called before events arrive: it looks up each action's
 * type in the database's AlarmType enumeration, creates the executor class named there, prepares
 * it and attaches it to the action. assertAlarm and dismissAlarm then call only the actions that
 * report themselves enabled, in list order. The no-argument constructor leaves severityId at -1,
 * the value AlarmDbCache treats as having no severity.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.db.DbEnum;
import decodes.db.EnumValue;

import ilex.util.Logger;

import java.util.ArrayList;
import java.util.Date;

/**
 * Each instance of this class corresponds to one Alarm Severity.
 */
public class Severity
{
	private int severityId;
	private String severityName;
	private String description;
	private Date lastModified;
	private ArrayList<AlarmAction> alarmActionList;
	
	public Severity()
	{
		severityId = -1;
		severityName = null;
		description = null;
		lastModified = null;
		alarmActionList = new ArrayList<AlarmAction>();
	}
	
	/**
	 * The list passed in is kept itself, not copied, so later changes to it by the caller are seen
	 * here.
	 */
	public Severity(int severityId, String severityName, String description,
		Date lastModified, ArrayList<AlarmAction> alarmActionList)
	{
		this.severityId = severityId;
		this.severityName = severityName;
		this.description = description;
		this.lastModified = lastModified;
		this.alarmActionList = alarmActionList;
	}
	
	public void assertAlarm(DataDescriptor dd, String msg, Date assertTime)
	{
		Logger.instance().debug1("Severity.assertAlarm: numActions="
			+ alarmActionList.size());
		for(AlarmAction aa : alarmActionList)
			if (aa.isEnabled())
			{
				Logger.instance().debug1("Severity.assertAlarm: executing action '"
					+ aa.getActionName() + "'");
				aa.assertAlarm(dd, msg, assertTime);
			}
	}
	
	public void dismissAlarm(DataDescriptor dd, Date assertTime, Date clearTime)
	{
		for(AlarmAction aa : alarmActionList)
			if (aa.isEnabled())
				aa.dismissAlarm(dd, assertTime, clearTime);
	}

	public ArrayList<AlarmAction> getAlarmActionList() 
	{
		return alarmActionList;
	}

	public void setAlarmActionList(ArrayList<AlarmAction> alarmActionList) 
	{
		this.alarmActionList = alarmActionList;
	}

	public String getDescription() 
	{
		return description;
	}

	public void setDescription(String description) 
	{
		this.description = description;
	}

	public Date getLastModified() 
	{
		return lastModified;
	}

	public void setLastModified(Date lastModified)
	{
		this.lastModified = lastModified;
	}

	public int getSeverityId() 
	{
		return severityId;
	}

	public void setSeverityId(int severityId) 
	{
		this.severityId = severityId;
	}

	public String getSeverityName() 
	{
		return severityName;
	}

	public void setSeverityName(String severityName) 
	{
		this.severityName = severityName;
	}
	
	public void addAlarmAction(AlarmAction aa)
	{
		alarmActionList.add(aa);
	}

	/**
	 * Creates and prepares an executor for each action, using the exec class
	 * of the matching AlarmType enum value.
	 */
	public void init(TempestTsdb tsdb)
	{
		Logger.instance().debug1("Initializing severity '" + severityName + "'");
		// The enumeration is read again on each init call; when it is absent, no action gets an
		// executor.
		DbEnum dbEnum = tsdb.readDbEnum("AlarmType");
		if (dbEnum == null)
		{
			Logger.instance().warning("Cannot initialize severity '" 
				+ this.severityName 
				+ "' no AlarmType enumeration in database.");
			return;
		}
		
		for(AlarmAction aa : alarmActionList)
		{
			EnumValue ev = dbEnum.findEnumValue(aa.getActionType());
			if (ev == null)
			{
				Logger.instance().warning("Cannot initialize action '" 
					+ aa.getActionName() + "' in severity '" 
					+ this.severityName 
					+ "' no ActionType enum value for '" + aa.getActionType() + "'");
				continue;
			}
			try
			{
				Class execClass = ev.getExecClass();
				// The exec class needs a public no-argument constructor and must extend
				// AlarmActionExec; otherwise the exception is logged below and the loop goes on.
				AlarmActionExec exec = (AlarmActionExec)execClass.newInstance();
				// Set before prepareForExec because the executors read their settings from the
				// action during preparation.
				exec.setAction(aa);
				exec.prepareForExec();
				// Attached only after preparation succeeds, so an action whose preparation throws
				// keeps whatever executor it had before.
				aa.setExec(exec);
			}
			catch (Exception ex)
			{
				Logger.instance().warning("Cannot construct alarm action for type '"
					+ aa.getActionType() + "': " + ex);
			}
		}
	}
}
