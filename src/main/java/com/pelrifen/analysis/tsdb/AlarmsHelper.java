/*
 * Loads and saves alarm actions in tsdb_alarm_action together with their name/value properties in
 * tsdb_alarm_action_property, running SQL through the TempestTsdb given to the constructor. Reads
 * map columns by position and then run a separate property query for each action. A save inserts
 * or updates the action row, replaces all its property rows, touches last_modified on the
 * severities linked through tsdb_severity_action_assoc, and commits once at the end. Deletion
 * removes the property and association rows before the action row.
 */
package com.pelrifen.analysis.tsdb;

import com.pelrifen.analysis.alarms.AlarmAction;

import decodes.tsdb.DbIoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

public class AlarmsHelper
{
	private TempestTsdb tsdb;
	
	public AlarmsHelper(TempestTsdb tsdb)
	{
		this.tsdb = tsdb;
	}
	
    /**
     * rs2AlarmAction reads positions 1 to 6 in this order, and the INSERT in writeAlarmAction
     * lists its values the same way.
     */
    public static final String AlarmActionAttributes
		= "action_id, action_name, action_type, enabled, "
		+ "current_data_only, description";
    
   /**
     * Get list of all actions.
     * 
     * @return ArrayList of actions
     * @throws DbIoException
     */
	public ArrayList<AlarmAction> getAlarmActionList() throws DbIoException
	{
    	ArrayList<AlarmAction> ret = new ArrayList<AlarmAction>();
        String q = "SELECT " + AlarmActionAttributes + " FROM tsdb_alarm_action";
        try
        {
            ResultSet rs = tsdb.doQuery(q);
            while(rs != null && rs.next())
            {
                AlarmAction aa = rs2AlarmAction(rs);
                ret.add(aa);
            }
            // Properties are loaded only after all action rows are read, with one additional query
            // per action.
            for(AlarmAction aa : ret)
            	fillAlarmActionProps(aa);
            return ret;
        }
        catch(SQLException ex)
        {
			throw new DbIoException("getAlarmActionList: "
					+ "Cannot list alarm action: " + ex);
        }
	}
    
    /**
     * Utility method to create AlarmAction object from result set.
     * @param rs result set
     * @return AlarmAction object
     * @throws SQLException
     */
    private AlarmAction rs2AlarmAction(ResultSet rs) throws SQLException
    {
    	AlarmAction ret = new AlarmAction();
    	ret.setActionId(rs.getInt(1));
    	ret.setActionName(rs.getString(2));
    	ret.setActionType(rs.getString(3));
    	ret.setEnabled(tsdb.getBoolean(rs, 4));
    	ret.setCurrentDataOnly(tsdb.getBoolean(rs, 5));
    	ret.setDescription(rs.getString(6));
    	return ret;
    }
    
    /**
     * Reads and sets the properties for alarm action.
     * @param alarmAction the alarm action
     * @throws DbIoException
     */
    private void fillAlarmActionProps(AlarmAction alarmAction)
    	throws DbIoException
    {
    	String q = "Select prop_name, prop_value from"
    			+ " tsdb_alarm_action_property where action_id = "
    			+ alarmAction.getActionId();
    	
    	try
    	{
    		ResultSet rs = tsdb.doQuery(q);
    		// A null result set leaves the action with no properties loaded, and no error is
    		// raised.
    		if (rs == null)
    			return;
    		while(rs.next())
    		{
    			String pname = rs.getString(1);
    			String pvalue = rs.getString(2);
    			alarmAction.setProperty(pname, pvalue);
    		}
    	}
    	catch(SQLException ex)
    	{
			throw new DbIoException("fillAlarmActionProps: "
					+ "Cannot get alarm action properties: " + ex);
    	}
    }
    
    /**
     * Write alarm action record.
     * Updates/inserts into tsdb_alarm_action, and rewrites its properties
     * in tsdb_alarm_action_property.
     * @param alarmAction the action to write/update.
     * @throws DbIoException
     */
    public void writeAlarmAction(AlarmAction alarmAction)
    	throws DbIoException
    {
    	int actionId = alarmAction.getActionId();
    	String q = "";
    	// -1 marks an unsaved action. A new key comes from tsdb.getKey and is written back to the
    	// object before the INSERT, so the caller sees the id even if a later statement throws.
    	if(actionId == -1)
    	{
    		actionId = tsdb.getKey("tsdb_alarm_action");
    		alarmAction.setActionId(actionId);
    		q = "INSERT INTO tsdb_alarm_action("
    				+ AlarmActionAttributes + ") VALUES("
    				+ actionId  + ", "
    				+ tsdb.sqlString(alarmAction.getActionName()) + ", "
    				+ tsdb.sqlString(alarmAction.getActionType()) + ", "
    				+ tsdb.sqlBoolean(alarmAction.isEnabled()) + ", "
    				+ tsdb.sqlBoolean(alarmAction.isCurrentDataOnly()) + ", "
    				+ tsdb.sqlString(alarmAction.getDescription()) + ")";
    	}
    	else
    	{
    		q = "UPDATE tsdb_alarm_action SET "
    				+ "action_name = " + tsdb.sqlString(
    						alarmAction.getActionName()) + ", "
					+ "action_type = " + tsdb.sqlString(
							alarmAction.getActionType()) + ", "
					+ "enabled = " + tsdb.sqlBoolean(
							alarmAction.isEnabled()) + ", "
					+ "current_data_only = " + tsdb.sqlBoolean(
							alarmAction.isCurrentDataOnly()) + ", "
					+ "description = " + tsdb.sqlString(
							alarmAction.getDescription())
					+ " WHERE action_id = " + actionId;
    	}
    	tsdb.doModify(q);
    	
		// Deleting first and then inserting makes the table match the object exactly: a property
		// removed in memory disappears from the table, and an action with no properties ends up
		// with no rows.
		q = "DELETE from tsdb_alarm_action_property WHERE "
				+ "action_id = " + actionId;
		tsdb.doModify(q);
    	Enumeration e = alarmAction.getPropertyNames();
    	while(e.hasMoreElements())
    	{
    		String nm = (String)e.nextElement();
    		// This INSERT has no column list, so it depends on the table's columns being ordered
    		// action id, name, value.
    		q = "INSERT INTO tsdb_alarm_action_property "
    				 + "VALUES ("
    				 + actionId + ", "
					 + tsdb.sqlString(nm) + ", "
					 + tsdb.sqlString(alarmAction.getProperty(nm)) + ")";
    		tsdb.doModify(q);
    	}
    	
    	// Set the last modified time for all associated severities
    	q = "update tsdb_severity set last_modified" 
    			+ " = " + tsdb.sqlDate(new Date())
    			+ " where severity_id IN "
    			+ "(select severity_id from tsdb_severity_action_assoc "
    			+ "where action_id = " + actionId + ")";
    	// For a newly inserted action no association rows can exist yet, so this update matches
    	// nothing.
    	tsdb.doModify(q);
    	    	
    	// There is a single commit after all the statements above, so the action row, its
    	// properties and the severity timestamps are committed together.
    	tsdb.commit();
    }

    /**
     * Read alarm action by actionID.
     * @param actionId action id
     * @return Alarm Action
     * @throws DbIoException
     */
	public AlarmAction getAlarmActionById(int actionId) throws DbIoException
	{
		String q = "SELECT " + AlarmActionAttributes + " FROM"
				+ " tsdb_alarm_action where action_id = "
				+ actionId;
		AlarmAction aa = null;
		try
		{
			ResultSet rs = tsdb.doQuery(q);
			if (rs != null && rs.next())
			{
				aa = rs2AlarmAction(rs);
				fillAlarmActionProps(aa);
				return aa;
			}
		}
		catch(SQLException ex)
		{
			throw new DbIoException("getAlarmActionById: "
					+ "Cannot read alarm action for"
					+ "action id = " + actionId + " " + ex);
		}
		catch(DbIoException ex)
		{
			throw new DbIoException("getAlarmActionById: "
					+ "Cannot read alarm action for"
					+ "action id = " + actionId + " " + ex);
		}
		return null;
	}
	
    /**
     * Delete alarm action.
     * Deletes properties and severity-association first, then alarm action.
     * @param actionId
     * @throws DbIoException
     */
	public void deleteAlarmAction(int actionId) throws DbIoException
	{
		// An id of -1 means the action was never saved, so nothing is deleted. Otherwise the child
		// rows go first, so no property or association rows are left pointing at the removed
		// action_id.
		if(actionId != -1)
		{
			String q = "DELETE from tsdb_alarm_action_property WHERE "
					+ "action_id = " + actionId;
			tsdb.doModify(q);
			q = "DELETE from tsdb_severity_action_assoc WHERE " 
					+ "action_id = " + actionId;
			tsdb.doModify(q);
			q = "DELETE from tsdb_alarm_action WHERE "
					+ "action_id = " + actionId;
			tsdb.doModify(q);
			tsdb.commit();
		}
	}
}
