package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import java.util.Date;

/**
The Alarm Action Executive performs the work of an AlarmAction when alarms
are asserted or dismissed.
*/
public abstract class AlarmActionExec
{
	/**
	 * Set through setAction; stays null until then, so subclasses must not assume it is present.
	 */
	protected AlarmAction action = null; // The AlarmAction this executive performs.

	public void setAction(AlarmAction action)
	{
		this.action = action;
	}

	/**
	 * @return list of ActionProperties that this executive requires.
	 */
	public abstract String[] listValidProperties();

	
	/** 
	 * @return user-oriented help text describing how to use this alarm action.
	 */
	public abstract String getHelpText();

	/**
	 * Prepare this action for execution. Throw exception if it cannot be prepared.
	 * @throws AlarmActionException if there is a problem.
	 */
	public abstract void prepareForExec() 
		throws AlarmActionException;

	/**
	 * Make the assertion for the passed data.
	 * @param dd the DataDescriptor
	 * @param assertText the alarm message
	 * @param assertionTime the time of the assertion.
	 * @throws AlarmActionException if unexpected problem(s) occur
	 */
	public abstract void assertAlarm(DataDescriptor dd, String assertText, Date assertionTime)
		throws AlarmActionException;

	/**
	 * Dismiss the alarm for the passed data.
	 * @param dd the DataDescriptor
	 * @param assertTime the assertion time
	 * @param dismissTime the dismiss time
	 * @throws AlarmActionException if unexpected problem(s) occur
	 */
	public abstract void dismissAlarm(DataDescriptor dd, Date assertTime, 
		Date dismissTime)
		throws AlarmActionException;
}
