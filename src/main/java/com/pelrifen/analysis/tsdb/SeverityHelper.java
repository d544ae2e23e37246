/*
 * Loads, saves and deletes alarm severities and their alarm-action links through TempestTsdb, with
 * ids inlined into the SQL text. Reads fill each severity from tsdb_severity and then add its
 * actions via tsdb_severity_action_assoc. Writes and deletes commit once after all their
 * statements, and findTSUsingSeverityId lists the time-series ids of computations whose properties
 * name the severity.
 */
package com.pelrifen.analysis.tsdb;

import com.pelrifen.analysis.alarms.AlarmAction;
import com.pelrifen.analysis.alarms.Severity;

import decodes.tsdb.DbIoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class SeverityHelper
{
	private TempestTsdb tsdb = null;
	/**
	 * Column order here is relied on by rs2Severity's positional reads and by the INSERT VALUES
	 * order in writeSeverity.
	 */
	public static final String SeverityAttributes =
		"severity_id, severity_name, description, last_modified";

	public SeverityHelper(TempestTsdb tsdb)
	{
		super();
		this.tsdb = tsdb;
	}		

	public ArrayList<Severity> getSeverityList()
		throws DbIoException
	{
		ArrayList<Severity> ret = new ArrayList<Severity>();
		String q = "SELECT " + SeverityAttributes 
			+ " FROM tsdb_severity";

			
		try
		{
			ResultSet rs = tsdb.doQuery(q);
			// All rows are collected before any association query runs, so this result set is
			// never read while another doQuery call is made.
			while(rs != null && rs.next())
			{
				Severity s = rs2Severity(rs);
				ret.add(s);
			}
			for(Severity s : ret)
				readSeverityActionAssoc(s);
		}
		catch(SQLException ex)
		{
			throw new DbIoException("getSeverityList: " + 
				"Cannot list severities: " + ex);
		}

		return ret;
	}
	
	/**
	 * Reads columns 1 to 4 positionally; the caller must already have advanced the result set to a
	 * row.
	 */
	private Severity rs2Severity(ResultSet rs)
		throws SQLException
	{
		Severity ret = new Severity();		
		ret.setSeverityId(rs.getInt(1));
		ret.setSeverityName(rs.getString(2));
		ret.setDescription(rs.getString(3));
		ret.setLastModified(tsdb.getFullDate(rs, 4));
	
		return ret;
	}
	
	/**
	 * Appends the found actions to the severity, skipping ids whose lookup returns null; a null
	 * result set leaves the severity unchanged.
	 */
	private void readSeverityActionAssoc(Severity severity)
		throws DbIoException
	{
		String q = "Select action_id from tsdb_severity_action_assoc "
			+ "where severity_id = " + severity.getSeverityId();
		try
		{
			ArrayList<Integer> aaIdList = new ArrayList<Integer>();
			ResultSet rs = tsdb.doQuery(q);
			if (rs == null)
				return;
			while (rs.next())
				aaIdList.add(new Integer(rs.getInt(1)));
			
			for(Integer id : aaIdList)
			{
				if (id != null)
				{
					AlarmAction aa = tsdb.getAlarmActionById(id);
					if (aa != null)
						severity.addAlarmAction(aa);
				}
			}
		}
		catch (SQLException ex)
		{
			throw new DbIoException("readSeverityActionAssoc: "
				+ "Cannot read alarm actions for Severity id = "
				+ severity.getSeverityId() + " " + ex);
		}						
	}
	
	public void writeSeverity(Severity severity)
		throws DbIoException
	{
		// An id of -1 marks a severity not yet stored: a key from getKey is written back to the
		// object and a row is inserted. Any other id updates that row.
		int severityId = severity.getSeverityId();		
		String q = "";
		severity.setLastModified(new Date());
			
		if (severityId == -1)
		{
			severityId = tsdb.getKey("tsdb_severity");
			severity.setSeverityId(severityId);
			q = "INSERT INTO tsdb_severity("
				+ SeverityAttributes + ") VALUES("
				+ severityId + ", "
				+ tsdb.sqlString(severity.getSeverityName()) + ", "
				+ tsdb.sqlString(severity.getDescription()) + ", "
				+ tsdb.sqlDate(severity.getLastModified()) + ")";
		}
		else
		{
			q =	"UPDATE tsdb_severity SET "
				+ "severity_name = " 
				+ tsdb.sqlString(severity.getSeverityName()) + ", "
				+ "description = " 
				+ tsdb.sqlString(severity.getDescription()) + ", "
				+ "last_modified = " 
				+ tsdb.sqlDate(severity.getLastModified()) 	
				+ " WHERE severity_id = " + severityId;	
		}
		tsdb.doModify(q);
			
		//save the alarm actions
	
		// flush out the existing assoc list
		q = "DELETE from tsdb_severity_action_assoc"
			+ " WHERE severity_id = " + severityId;
		tsdb.doModify(q);
		
		for(AlarmAction aa : severity.getAlarmActionList())
		{
			q = "INSERT INTO tsdb_severity_action_assoc("
				+ "severity_id, action_id) VALUES("
				+ severityId + ", " + aa.getActionId() + ")";
			tsdb.doModify(q);
		}
		tsdb.commit();
	}
		
	public Severity getSeverityById(int severityId)
		throws DbIoException
	{
		String q = "SELECT " + SeverityAttributes 
			+ " FROM tsdb_severity where severity_id = " + severityId;
	
		Severity s = null;
		try
		{
			// No row for the id gives null.
			ResultSet rs = tsdb.doQuery(q);
			
			if (rs == null || !rs.next())
				return null;
			
			s = rs2Severity(rs);
			readSeverityActionAssoc(s);
			
		}
		catch(SQLException ex)
		{
			throw new DbIoException("getSeverityById: " + 
				"Cannot read severity for" 
				+ "severity id = " + severityId + " " + ex);
		}
		catch(DbIoException ex)
		{
			throw new DbIoException("getSeverityById: " + 
				"Cannot read severity for" 
				+ "severity id = " + severityId + " " + ex);			
		}

		return s;
	}
	
	public void deleteSeverity(int severityId)
		throws DbIoException
	{
	 	// -1 means the severity was never stored, so nothing is deleted or committed; otherwise
	 	// every row naming the id in the other tables goes before the tsdb_severity row.
	 	if (severityId != -1)
	 	{
		 	String q = "DELETE from tsdb_alarm_assertion WHERE severity_id = " 
		 		+ severityId;
		 	tsdb.doModify(q);
 	
		 	//delete from tsdb_alarm_history where severity_id = ?
			q = "DELETE from tsdb_alarm_history WHERE severity_id = " 
				+ severityId;
			tsdb.doModify(q);			
				
		 	// delete from tsdb_severity_action_assoc where severity_id = ?
			q = "DELETE from tsdb_severity_action_assoc WHERE severity_id = " 
				+ severityId;
			tsdb.doModify(q);			

		 	//delete from cp_comp_property where prop_name like '%SeverityId'
		 	//  and prop_value = ?
			q = "DELETE from cp_comp_property WHERE CP_COMP_PROPERTY.PROP_NAME like '%SeverityId' AND "+
				"CP_COMP_PROPERTY.PROP_VALUE = '" + severityId + "'";
			tsdb.doModify(q);			
			
		 	//delete from tsdb_severity where severity_id = ?
			q = "DELETE from tsdb_severity WHERE severity_id = " 
				+ severityId;
			tsdb.doModify(q);
			
			
			tsdb.commit();
	 	}
 	}	
 	
 	public String findTSUsingSeverityId(int severityId)
 	{
	 	StringBuffer tsIdsBuf = new StringBuffer("");	
		String q = "select DISTINCT cp_comp_ts_parm.site_datatype_id "+
			"FROM CP_COMP_TS_PARM, CP_COMP_PROPERTY WHERE "+
			"CP_COMP_TS_PARM.computation_id = CP_COMP_PROPERTY.computation_id"+
			" AND CP_COMP_PROPERTY.PROP_NAME like '%SeverityId' AND "+
			"CP_COMP_PROPERTY.PROP_VALUE = '" +
			severityId + "'";
		try
		{
			// The result is the matching ids, each followed by ", ", for example "12, 40, ". No
			// matches or a null result set give an empty string. Errors are only logged, and
			// whatever ids were appended before the failure are returned.
			ResultSet rs = tsdb.doQuery(q);
			// No time series found if the result set is null
			if (rs == null)
				return "";
			
			while(rs.next())
			{
				tsIdsBuf.append(rs.getInt(1)+ ", ");
			}
		}
		catch(SQLException ex)
		{
			String msg = ":findTSUsingSeverityId Error while retrieving " +
				"Time Series that use this severity id: "+severityId+" , "+ ex;
			tsdb.warning(msg);
		}
		catch (DbIoException ex)
		{
			String msg = ":findTSUsingSeverityId Error while retrieving " +
				"Time Series that use this severity id: "+severityId+" , " + ex;
			tsdb.warning(msg);
		}
 		
 		return tsIdsBuf.toString();
 	}
}
