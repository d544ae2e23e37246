/*
 * Runs SQL for a single time series, selected by a DataDescriptor's data id, through the shared
 * TempestTsdb connection: sample counts, first and last sample times, source lookups, finding the
 * computation that outputs the series, deleting the series, rewriting its values after a unit
 * change, and severity name lookups. Data table names always come from tsdb.makeDataTableName, and
 * the copy table is that name plus "_orig". Lookup methods catch database errors, log them through
 * tsdb.warning and return a fallback (0, -1, null or ""). Deletion and value rewriting write
 * through doModify and end with tsdb.commit.
 */
package com.pelrifen.analysis.tsdb;

import decodes.tsdb.BadTimeSeriesException;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbIoException;
import decodes.tsdb.TsdbException;
import decodes.tsdb.VarFlags;

import ilex.var.TimedVariable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class TsDefinitionHelper
{
	/**
	 * Shared by every method; it builds table names and SQL date literals and runs queries,
	 * updates, commits and warnings.
	 */
	private TempestTsdb tsdb;

	public TsDefinitionHelper(TempestTsdb tsdb)
	{
		this.tsdb = tsdb;
	}

	/**
	 * Gets the number of values in a series.
	 * 
	 * @return the number of values in a series
	 */
	public int getNumValues(DataDescriptor dd)
	{
		int numValues = 0;
		// A null descriptor or a data id of -1 returns 0 without querying.
		if ((dd == null) || (dd.getDataId() == -1))
			return numValues;
		// Create a query string to get the count of samplings
		String tableDataName = tsdb.makeDataTableName(dd);
		String q = "SELECT count(*) as numValues FROM " + tableDataName + " where data_id = " + dd.getDataId();
		try
		{
			ResultSet rs = tsdb.doQuery2(q);
			if ((rs == null) || !rs.next())
				return 0;
			// count(*) yields one row. If either exception is caught, numValues stays 0, so an
			// error looks the same as an empty series.
			numValues = rs.getInt(1);
		}
		catch (SQLException ex)
		{
			String msg = "Error getting max values for data_id = " + dd.getDataId() + ": " + ex;
			tsdb.warning(msg);
		}
		catch (TsdbException ex)
		{
			String msg = "Error getting max values for data_id = " + dd.getDataId() + ": " + ex;
			tsdb.warning(msg);
		}

		return numValues;
	}
	
	/**
	 * Gets the source ID of the value sampled at the given time.
	 * 
	 * @return the source ID, or -1 if none is found
	 */
	public int getSourceIdAt(DataDescriptor dd, Date t)
	{
		// Unlike the other lookups there is no null or -1 guard, so dd must be non-null here.
		String tableDataName = tsdb.makeDataTableName(dd);
		String q = "SELECT SOURCE_ID FROM " + tableDataName + " WHERE DATA_ID = " + dd.getDataId() 
							+ " AND samp_time = " + tsdb.sqlDate(t);
		try
		{
			ResultSet rs = tsdb.doQuery2(q);
			if ((rs == null) || !rs.next()) 
				return -1;
			// If several rows share the same samp_time, only the first one's SOURCE_ID is
			// returned.
			return rs.getInt(1);
		}
		catch (Exception ex)
		{
			// Any exception, including one from building the query, is logged and the method falls
			// through to -1.
			String msg = "Error getting for data_id = " + dd.getDataId() + " at time " + t + ": " + ex;
			tsdb.warning(msg);
		}

		return -1;
	}

	/**
	 * Gets the earliest date of data for the time series
	 * 
	 * @return the earliest sampling time for the time series
	 */
	public Date getEarliestDataDate(DataDescriptor dd)
	{
		Date earliestDate = null;
		if ((dd == null) || (dd.getDataId() == -1))
			return earliestDate;
		String tableDataName = tsdb.makeDataTableName(dd);
		// MIN over samp_time for this data id gives the first sample time, read through
		// tsdb.getFullDate. No row or a caught error gives null.
		String q = "SELECT MIN(samp_time) as minDate FROM " + tableDataName + " where data_id = " + dd.getDataId();
		try
		{
			ResultSet rs = tsdb.doQuery2(q);
			if ((rs == null) || !rs.next())
				return null;
			earliestDate = tsdb.getFullDate(rs, 1);
		}
		catch (SQLException ex)
		{
			String msg = "Error getting earliest date for data_id = " + dd.getDataId() + ": " + ex;
			tsdb.warning(msg);
		}
		catch (TsdbException ex)
		{
			String msg = "Error getting earliest date for data_id = " + dd.getDataId() + ": " + ex;
			tsdb.warning(msg);
		}
		return earliestDate;
	}

	/**
	 * Gets the latest date of data for the time series
	 * 
	 * @return the latest sampling time for the time series
	 */
	public Date getLatestDataDate(DataDescriptor dd)
	{
		Date latestDate = null;
		if ((dd == null) || (dd.getDataId() == -1))
			return latestDate;
		String tableDataName = tsdb.makeDataTableName(dd);
		// The same as getEarliestDataDate, but with MAX, which gives the last sample time.
		String q = "SELECT MAX(samp_time) as maxDate FROM " + tableDataName + " where data_id = " + dd.getDataId();
		try
		{
			ResultSet rs = tsdb.doQuery2(q);
			if ((rs == null) || !rs.next())
				return null;
			latestDate = tsdb.getFullDate(rs, 1);
		}
		catch (SQLException ex)
		{
			String msg = "Error getting latest date for data_id = " + dd.getDataId() + ": " + ex;
			tsdb.warning(msg);
		}
		catch (TsdbException ex)
		{
			String msg = "Error getting latest date for data_id = " + dd.getDataId() + ": " + ex;
			tsdb.warning(msg);
		}
		return latestDate;
	}
	
	/**
	 * Deletes the data Descriptor.
	 */
	public void deleteDataDescriptor(DataDescriptor dd) throws DbIoException
	{
		// A null descriptor or an id of -1 deletes nothing and commits nothing.
		if ((dd == null) || (dd.getDataId() == -1))
			return;

		//First delete from tsdb_group_member_ts table.
		String q = "DELETE from tsdb_group_member_ts WHERE data_id = " + dd.getDataId();
		// Rows in the group, alarm and limit tables that refer to the data id are removed first,
		// then the samples, then the _orig copy, and the tsdb_data_desc row last.
		tsdb.doModify(q);
		q = "DELETE from tsdb_alarm_assertion WHERE data_id = " + dd.getDataId();
		tsdb.doModify(q);
		q = "DELETE from tsdb_alarm_history WHERE data_id = " + dd.getDataId();
		tsdb.doModify(q);
		tsdb.deleteLimits(dd.getDataId());
		
		String tableDataName = tsdb.makeDataTableName(dd);
		q = "DELETE FROM " + tableDataName + " WHERE data_id = " + dd.getDataId();
		tsdb.doModify(q);

		// For a data table named X, the copy table is X_orig, the same table that
		// updateOriginalTimeSeries rewrites.
		String tableDataNameOrig = tableDataName + "_orig";
		q = "DELETE FROM " + tableDataNameOrig + " WHERE data_id = " + dd.getDataId();
		tsdb.doModify(q);

		q = "DELETE FROM tsdb_data_desc WHERE data_id = " + dd.getDataId();
		// A DbIoException from any step propagates before the commit below, so the deletes are not
		// committed by this method.
		tsdb.doModify(q);

		// And finally commit
		tsdb.commit();
	}
	
	/**
	 * Get the designator that indicates the selected data is computed
	 * @param dd data descriptor
	 * @return the designator if any. 
	 */
	public String getComputedFrom(DataDescriptor dd)
	{
		String retValue = null;
		if ((dd == null) || (dd.getDataId() == -1))
			return retValue;

		// Joins each computation to its time-series parameters and its algorithm's parameters on
		// role name. It keeps only parameters of type 'o' whose SITE_DATATYPE_ID equals this data
		// id, so a name comes back only when the series is a computation output. If several match,
		// the first is returned.
		String q = "SELECT cp_computation.computation_name FROM CP_COMPUTATION, CP_COMP_TS_PARM, "
				+ "CP_ALGO_TS_PARM WHERE CP_COMPUTATION.COMPUTATION_ID = CP_COMP_TS_PARM.COMPUTATION_ID "
				+ "AND CP_COMPUTATION.ALGORITHM_ID = CP_ALGO_TS_PARM.ALGORITHM_ID "
				+ "AND CP_COMP_TS_PARM.SITE_DATATYPE_ID = " + dd.getDataId() + " AND "
				+ "CP_COMP_TS_PARM.ALGO_ROLE_NAME = CP_ALGO_TS_PARM.ALGO_ROLE_NAME "
				+ " AND CP_ALGO_TS_PARM.PARM_TYPE = 'o'";
		try
		{
			ResultSet rs = tsdb.doQuery2(q);
			if ((rs == null) || !rs.next())
				return null;
			retValue = rs.getString(1);
		}
		catch (SQLException ex)
		{
			String msg = "Error getting computed From value for data_id = " + dd.getDataId() + ": " + ex;
			tsdb.warning(msg);
		}
		catch (TsdbException ex)
		{
			String msg = "Error getting computed From value for data_id = " + dd.getDataId() + ": " + ex;
			tsdb.warning(msg);
		}
		return retValue;
	}

	//Service to convert the engineering units of the values of a Time Series
	public void convertEngUnits(DataDescriptor dd, String oldEngUnits) throws DbIoException
	{
		// dd is used without a null check. The series is keyed by data id, interval code and
		// statistics code.
		CTimeSeries ts = new CTimeSeries(dd.getDataId(), dd.getIntervalCode(), dd.getStatisticsCode());
		try
		{
			//fill it up without a start date, and null for end date
			tsdb.fillTimeSeries(ts, null, null);
			// Every sample is flagged to write, so saveTimeSeries receives all values, not only
			// changed ones.
			for(int i =0; i<ts.size(); i++)
			{
				TimedVariable tv = ts.sampleAt(i);
				VarFlags.setToWrite(tv);
			}
			// The series carries oldEngUnits as its units label when it is handed to
			// saveTimeSeries.
			ts.setUnitsAbbr(oldEngUnits);
			tsdb.saveTimeSeries(ts);
			//Also need to change the values in the _orig table
			updateOriginalTimeSeries(dd, ts);
		}
		catch (DbIoException ex)
		{
			String msg = "Error while converting Eng units for data_id = " + dd.getDataId() + ": " + ex;
			tsdb.warning(msg);
			// A database failure is logged and rethrown with the data id in its message.
			throw new DbIoException(msg);
		}
		catch (BadTimeSeriesException ex)
		{
			// A BadTimeSeriesException is only logged, so the caller sees a normal return.
			String msg = "Error while converting Eng units for data_id = " + dd.getDataId() + ": " + ex;
			tsdb.warning(msg);
		}
	}

	/**
	 * Issues one UPDATE per sample on the _orig table, matched on data_id and samp_time, and sets
	 * value to the sample's string value. A sample with no matching row changes nothing. The
	 * single commit comes only after all updates, so a failure part way rethrows before anything
	 * is committed here.
	 */
	public void updateOriginalTimeSeries(DataDescriptor dd, CTimeSeries ts) throws DbIoException
	{
		String tableDataName = tsdb.makeDataTableName(dd);
		tableDataName = tableDataName + "_orig";
		try
		{
			for(int i =0; i<ts.size(); i++)
			{
				TimedVariable tv = ts.sampleAt(i);
				StringBuilder sb = new StringBuilder();
				sb.append("UPDATE " + tableDataName + " SET ");
				sb.append("value = " + tv.getStringValue());
				sb.append(" WHERE data_id = " + dd.getDataId());
				sb.append(" AND samp_time = " + tsdb.sqlDate(tv.getTime()));
				tsdb.doModify(sb.toString());
			}
			tsdb.commit();
		}
		catch (DbIoException ex)
		{
			String msg = "Error while converting Eng units onDB table = " + tableDataName + " for data_id = " + dd.getDataId() + ": " + ex;
			tsdb.warning(msg);
			throw new DbIoException(msg);
		}
	}

	public ArrayList<String> getSeverityNames()
	{
		// Names come back sorted by severity_name. A failure leaves whatever was collected before
		// it.
		String q = "SELECT severity_name FROM tsdb_severity ORDER BY severity_name";
		ArrayList<String> ret = new ArrayList<String>();
		try
		{
			ResultSet rs = tsdb.doQuery(q);
			while ((rs != null) && rs.next())
			{
				String name = rs.getString(1);
				 // Null and empty names are skipped, so the list holds only non-empty names.
				 if ((name != null) && !name.equals(""))
					 ret.add(name);
			}
		}
		catch (SQLException ex)
		{
			String msg = "Error while retrieving Severity Names from tsdb_severity";
			tsdb.warning(msg);
		}
		catch (DbIoException e)
		{
			String msg = "Error while retrieving Severity Names from tsdb_severity";
			tsdb.warning(msg);
		}
		return ret;
	}

	public String getSeverityNameById(int id)
	{
		// The numeric id is written as a quoted SQL literal. With no match or an error, "" is
		// returned.
		String q = "SELECT severity_name FROM tsdb_severity WHERE severity_id = '" + id + "'";
		String ret = "";
		try
		{
			ResultSet rs = tsdb.doQuery(q);
			if ((rs != null) && rs.next())
				 ret = rs.getString(1);
		}
		catch (SQLException ex)
		{
			String msg = "Error while retrieving Severity Name from tsdb_severity for severity id " + id;
			tsdb.warning(msg);
		}
		catch (DbIoException e)
		{
			String msg = "Error while retrieving Severity Name from tsdb_severity for severity id " + id;
			tsdb.warning(msg);
		}
		return ret;
	}

	public int getSeverityIdByName(String name)
	{
		// Escape single quotes so the name cannot break out of the SQL literal
		String safeName = (name == null) ? null : name.replace("'", "''");
		// A null name is concatenated as the text null, so the query then looks for a severity
		// named "null".
		String q = "SELECT severity_id FROM tsdb_severity WHERE severity_name = '" + safeName + "'";
		// Stays -1 when no row matches or the query fails.
		int ret = -1;
		try
		{
			ResultSet rs = tsdb.doQuery(q);
			if ((rs != null) && rs.next())
				 ret = rs.getInt(1);
		}
		catch (SQLException ex)
		{
			String msg = "Error while retrieving Severity Id from tsdb_severity for severity name " + name;
			tsdb.warning(msg);
		}
		catch (DbIoException e)
		{
			String msg = "Error while retrieving Severity Id from tsdb_severity for severity name " + name;
			tsdb.warning(msg);
		}
		return ret;
	}

}
