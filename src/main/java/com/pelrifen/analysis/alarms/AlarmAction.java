/*
 * Keeps one alarm action's definition and forwards alarm assert and dismiss calls to an attached
 * AlarmActionExec. Until setExec is called, each of those calls only logs a warning. Any
 * AlarmActionException thrown by the executive is caught and logged, so callers never see it.
 * Property lookup and removal ignore case, while setProperty stores the name as given.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import ilex.util.HasProperties;
import ilex.util.Logger;
import ilex.util.PropertiesUtil;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

/**
* An alarm action definition with its properties and the executive that
* performs it.
*/
public class AlarmAction
	implements HasProperties
{
	private int actionId;
	private String actionName;
	private String actionType;
	private boolean enabled;
	private boolean currentDataOnly;
	private String description;
	private Properties props;
	private AlarmActionExec exec;

	public AlarmAction()
	{
		actionId = -1;
		actionName = null;
		actionType = null;
		enabled = true;
		currentDataOnly = true;
		description = null;
		// Starts empty so the property methods work without setProps; a null passed to the other
		// constructor or to setProps makes setProperty and getPropertyNames throw
		// NullPointerException.
		props = new Properties();
		exec = null;
	}

	public AlarmAction(int actionId, String actionName, String actionType, 
		boolean enabled, boolean currentDataOnly, String description, 
		Properties props)
	{
		this.actionId = actionId;
		this.actionName = actionName;
		this.actionType = actionType;
		this.enabled = enabled;
		this.currentDataOnly = currentDataOnly;
		this.description = description;
		// Stores the caller's Properties object itself, so later changes through either reference
		// are seen by both; exec stays null until setExec.
		this.props = props;
	}

	public void setExec(AlarmActionExec exec)
	{
		// Only stores the reference and does not call setAction on the executive, so linking the
		// executive back to this action is left to the caller.
		this.exec = exec;
	}

	public void assertAlarm(DataDescriptor dd, String msg, Date assertTime)
	{
		if (exec != null)
			try { exec.assertAlarm(dd, msg, assertTime); } 
			catch(AlarmActionException ex)
			{
				// The AlarmActionException constructor has already logged the message as a
				// failure, so this adds a second, warning-level entry.
				Logger.instance().warning("assertAlarm: " + ex);
			}
		else
			Logger.instance().warning("Cannot assert alarm-action '" + 
				actionName + " because don't have executive.");
	}

	public void dismissAlarm(DataDescriptor dd, Date assertTime, Date clearTime)
	{
		if (exec != null)
			try { exec.dismissAlarm(dd, assertTime, clearTime); } 
			catch(AlarmActionException ex)
			{
				Logger.instance().warning("dismissAlarm: " + ex);
			}
		else
			Logger.instance().warning("Cannot dismiss alarm-action '" + 
				actionName + " because don't have executive.");
	}

	public int getActionId()
	{
		return actionId;
	}

	public void setActionId(int actionId)
	{
		this.actionId = actionId;
	}

	public String getActionName()
	{
		return actionName;
	}

	public void setActionName(String actionName)
	{
		this.actionName = actionName;
	}

	public String getActionType()
	{
		return actionType;
	}

	public void setActionType(String actionType)
	{
		this.actionType = actionType;
	}

	public boolean isCurrentDataOnly()
	{
		return currentDataOnly;
	}

	public void setCurrentDataOnly(boolean currentDataOnly)
	{
		this.currentDataOnly = currentDataOnly;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public Properties getProps()
	{
		return props;
	}

	public void setProps(Properties props)
	{
		this.props = props;
	}

	@Override
	public void setProperty(String name, String value)
	{
		// Uses the name exactly as given, unlike getProperty and rmProperty, so setting a name
		// that differs only in case from an existing key adds a second entry.
		props.setProperty(name, value);
	}

	public Enumeration getPropertyNames()
	{
		return props.propertyNames();
	}
	
	public String getProperty(String name)
	{
		String ret=PropertiesUtil.getIgnoreCase(props, name);
		return ret;
	}
	public void rmProperty(String name)
	{
		PropertiesUtil.rmIgnoreCase(props, name);
	}
}
