/*
 * Reads and writes alarm assertions, keeping current ones in tsdb_alarm_assertion and closed ones
 * in tsdb_alarm_history, by building SQL text and running it through the TempestTsdb given to the
 * constructor. Rows are turned into AlarmAssertion objects by column position, so the two
 * attribute strings fix the column order for both the SELECT mappers and the INSERT value lists.
 * After a row is read, fillAlarmAssertionExtra does further tsdb lookups to attach the data
 * descriptor, site, severity name and display source. Write methods call commit themselves rather
 * than leaving it to the caller.
 */
package com.pelrifen.analysis.tsdb;

import com.pelrifen.analysis.alarms.AlarmAssertion;
import com.pelrifen.analysis.alarms.Severity;

import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class AlarmAssertionHelper
{
	private TempestTsdb tsdb;

	public AlarmAssertionHelper(TempestTsdb tsdb)
	{
		this.tsdb = tsdb;
	}

	/**
	 * Positions 1 to 7 of this list are read by rs2AlarmAssertion, and the INSERTs supply values
	 * in the same order, so reordering it would put values into the wrong fields.
	 */
	public static final String AlarmAssertionAttributes = "data_id, source_id, severity_id, flag_value, "
		+ "message, assert_time, comment";

	/**
	 * Always appended after AlarmAssertionAttributes, so these columns arrive at positions 8 to 10
	 * where rs2AlarmAssertionH reads them.
	 */
	public static final String AlarmHistoryAttributes = "end_time, was_dismissed, dismissed_by";

	/**
	 * @param from
	 * @param to
	 * @param historical
	 * @return ArrayList of Alarm Assertion
	 * @throws DbIoException
	 */
	public ArrayList<AlarmAssertion> getAlarmAssertionList(Date from, Date to,
		boolean historical) throws DbIoException
	{
		ArrayList<AlarmAssertion> ret = new ArrayList<AlarmAssertion>();
		// No WHERE clause: every current assertion is returned whatever from and to are, and the
		// date range filters only the history rows.
		String q = "SELECT " + AlarmAssertionAttributes
			+ " FROM tsdb_alarm_assertion";
		try
		{
			ResultSet rs = tsdb.doQuery(q);
			while (rs != null && rs.next())
			{
				AlarmAssertion aa = rs2AlarmAssertion(rs);
				ret.add(aa);
			}

			// History rows are appended to the same list after the current ones, so with
			// historical set the caller gets both kinds mixed together.
			if (historical)
				readHistoricalData(from, to, ret);

			// Enrichment runs only after every row has been read, and each assertion costs
			// separate lookups for its descriptor, site, severity and source.
			for (AlarmAssertion aa : ret)
				fillAlarmAssertionExtra(aa);
			return ret;
		}
		catch (SQLException ex)
		{
			throw new DbIoException(
				"getAlarmAssertionList: Cannot list alarm assertions: " + ex);
		}
	}

	private void readHistoricalData(Date from, Date to,
		ArrayList<AlarmAssertion> ret) throws DbIoException, SQLException
	{
		// This is an overlap test: a row is kept if it began by `to` and ended no earlier than
		// `from`. With from 10:00 and to 12:00, a row asserted at 09:00 and ended at 10:30 is
		// kept, while one that ended at 09:30 fails end_time >= from and is skipped.
		String q = "SELECT " + AlarmAssertionAttributes + ","
			+ AlarmHistoryAttributes
			+ " FROM tsdb_alarm_history WHERE assert_time <= "
			+ tsdb.sqlDate(to)
			+ " AND end_time >= " + tsdb.sqlDate(from);

		ResultSet rs = tsdb.doQuery(q);
		while (rs != null && rs.next())
		{
			AlarmAssertion aa = rs2AlarmAssertionH(rs);
			ret.add(aa);
		}
	}

	/**
	 * Missing lookups are only logged as warnings: a missing site still attaches the descriptor
	 * without a site, a null descriptor attaches nothing, and the assertion is still returned
	 * either way.
	 */
	private void fillAlarmAssertionExtra(AlarmAssertion alarmAssertion)
		throws DbIoException
	{
		if (alarmAssertion == null)
			return;
		DataDescriptor dd = tsdb.readDataDescriptor(alarmAssertion.getDataId());
		if (dd != null)
		{
			try
			{
				dd.setSite(tsdb.getSiteById(dd.getSiteId()));

			}
			catch (NoSuchObjectException ex)
			{
				tsdb.warning("getAlarmAssertionList: Cannot find site for alarm "
					+ "assertion with data id = "
					+ alarmAssertion.getDataId() + " : " + ex);
			}

			alarmAssertion.setDataDescriptor(dd);
		}
		else
			tsdb.warning("getAlarmAssertionList: Cannot find site for alarm "
				+ "assertion with data id = "
				+ alarmAssertion.getDataId() + " DataDescriptor is null ");

		// Resolve Severity
		Severity severity = tsdb.getSeverityById(alarmAssertion
			.getSeverityId());
		// When no severity is found, the display severity is left at whatever value the object
		// already held.
		if (severity != null)
			alarmAssertion.setDisplaySeverity(severity.getSeverityName());
		else
			tsdb.warning("getAlarmAssertionList: Cannot find severity for "
				+ "alarm assertion with data id = "
				+ alarmAssertion.getDataId() + " Severity is null ");

		// Resolve Source
		alarmAssertion.setDisplaySource(tsdb.getDisplaySource(alarmAssertion
			.getSourceId()));
	}

	/**
	 * @param rs
	 * @return Alarm Assertion
	 * @throws SQLException
	 */
	private AlarmAssertion rs2AlarmAssertion(ResultSet rs) throws SQLException
	{
		AlarmAssertion ret = new AlarmAssertion();
		ret.setDataId(rs.getInt(1));
		ret.setSourceId(rs.getInt(2));
		ret.setSeverityId(rs.getInt(3));
		ret.setFlagValue(rs.getInt(4));
		ret.setMessage(rs.getString(5));
		ret.setAssertTime(tsdb.getFullDate(rs, 6));
		ret.setComment(rs.getString(7));
		return ret;
	}

	/**
	 * @param rs
	 * @return Alarm Assertion
	 * @throws SQLException
	 */
	private AlarmAssertion rs2AlarmAssertionH(ResultSet rs) throws SQLException
	{
		// Same as rs2AlarmAssertion for columns 1 to 7, plus the end time, dismissed flag and
		// dismissed-by name from the history columns.
		AlarmAssertion ret = new AlarmAssertion();
		ret.setDataId(rs.getInt(1));
		ret.setSourceId(rs.getInt(2));
		ret.setSeverityId(rs.getInt(3));
		ret.setFlagValue(rs.getInt(4));
		ret.setMessage(rs.getString(5));
		ret.setAssertTime(tsdb.getFullDate(rs, 6));
		ret.setComment(rs.getString(7));
		ret.setEndTime(tsdb.getFullDate(rs, 8));
		ret.setWasDismissed(tsdb.getBoolean(rs, 9));
		ret.setDismissedBy(rs.getString(10));

		return ret;
	}

	/**
	 * @param dataId
	 * @param sourceId
	 * @param comment
	 * @throws DbIoException
	 */
	public void updateAlarmAssertion(int dataId, int sourceId, String comment)
		throws DbIoException
	{
		String q = "";
		// Only the comment column changes; the row is chosen by the pair (data_id, source_id),
		// which together identify a current assertion.
		q = "UPDATE tsdb_alarm_assertion SET " + "comment = "
			+ tsdb.sqlString(comment) + " WHERE data_id = " + dataId + " AND "
			+ "source_id = " + sourceId;
		tsdb.doModify(q);
		tsdb.commit();

	}

	/**
	 * @param dataId
	 * @param sourceId
	 * @param comment
	 * @throws DbIoException
	 */
	public void updateAlarmHistory(int dataId, int sourceId, String comment)
		throws DbIoException
	{
		String q = "";
		q = "UPDATE tsdb_alarm_history SET " + "comment = "
			+ tsdb.sqlString(comment) + " WHERE data_id = " + dataId + " AND "
			+ "source_id = " + sourceId;
		try
		{
			// Any DbIoException from this update is swallowed, and the commit below still runs.
			tsdb.doModify(q, true);
		}
		catch (DbIoException ex)
		{
			// History may not contain record
		}
		tsdb.commit();
	}

	/**
	 * @param aa
	 * @throws DbIoException
	 */
	public void writeAlarmAssertion(AlarmAssertion aa) throws DbIoException
	{
		String q = "";
		// Insert or update is decided by looking up the (data_id, source_id) pair first. That
		// lookup also runs the enrichment queries. The UPDATE branch never changes the two key
		// columns.
		if (readAlarmAssertion(aa.getDataId(), aa.getSourceId()) == null)
		{
			q = "INSERT INTO tsdb_alarm_assertion("
				+ AlarmAssertionAttributes
				+ ") VALUES(" + aa.getDataId() + ", " + aa.getSourceId()
				+ ", " + aa.getSeverityId() + ", " + aa.getFlagValue() + ", "
				+ tsdb.sqlString(aa.getMessage()) + ", "
				+ tsdb.sqlDate(aa.getAssertTime()) + ", "
				+ tsdb.sqlString(aa.getComment()) + ")";
		}
		else
		{
			q = "UPDATE tsdb_alarm_assertion SET " + "severity_id = "
				+ aa.getSeverityId() + ", " + "flag_value = "
				+ aa.getFlagValue() + ", " + "message = "
				+ tsdb.sqlString(aa.getMessage()) + ", " + "assert_time = "
				+ tsdb.sqlDate(aa.getAssertTime()) + ", " + "comment = "
				+ tsdb.sqlString(aa.getComment()) + " WHERE data_id = "
				+ aa.getDataId() + " AND " + "source_id = " + aa.getSourceId();
		}
		tsdb.doModify(q);
		tsdb.commit();

	}

	/**
	 * @param aa
	 * @throws DbIoException
	 */
	public void writeAlarmHistory(AlarmAssertion aa) throws DbIoException
	{
		String q = "";
		q = "INSERT INTO tsdb_alarm_history (" + AlarmAssertionAttributes
			+ ", " + AlarmHistoryAttributes
			+ ") VALUES ("
			+ aa.getDataId() + ", " + aa.getSourceId() + ", "
			+ aa.getSeverityId() + ", " + aa.getFlagValue()
			+ ", " + tsdb.sqlString(aa.getMessage()) + ", "
			+ tsdb.sqlDate(aa.getAssertTime()) + ", "
			+ tsdb.sqlString(aa.getComment()) + ", "
			+ tsdb.sqlDate(aa.getEndTime()) + ", "
			+ tsdb.sqlBoolean(aa.isWasDismissed()) + ", "
			+ tsdb.sqlString(aa.getDismissedBy()) + ")";

		try
		{
			// The commit sits inside the try, so if the insert throws, the error is discarded and
			// nothing is committed.
			tsdb.doModify(q, true);
			tsdb.commit();
		}
		catch (DbIoException ex)
		{
			// History may contain record
		}
	}

	/**
	 * @param dataId
	 * @param sourceId
	 * @return the alarm assertion, or null if none exists
	 * @throws DbIoException
	 */
	public AlarmAssertion readAlarmAssertion(int dataId, int sourceId)
		throws DbIoException
	{
		String q = "SELECT " + AlarmAssertionAttributes
			+ " FROM tsdb_alarm_assertion "
			+ "where data_id = " + dataId + " AND source_id = " + sourceId;
		AlarmAssertion aa = null;
		try
		{
			ResultSet rs = tsdb.doQuery(q);
			// Only the first matching row is used, and it is enriched before being returned.
			if (rs != null && rs.next())
			{
				aa = rs2AlarmAssertion(rs);
				fillAlarmAssertionExtra(aa);
				return aa;
			}
		}
		catch (SQLException ex)
		{
			throw new DbIoException(ex.toString());
		}
		return null;

	}

	/**
	 * @param dataId
	 * @param sourceId
	 * @return the alarm history record, or null if none exists
	 * @throws DbIoException
	 * @throws SQLException
	 */
	public AlarmAssertion readAlarmHistory(int dataId, int sourceId)
		throws DbIoException, SQLException
	{
		// Unlike readAlarmAssertion, a SQLException is passed to the caller as is. With no ORDER
		// BY, which history row comes back first for a repeated pair is left to the database.
		String q = "SELECT " + AlarmAssertionAttributes + ","
			+ AlarmHistoryAttributes
			+ " FROM tsdb_alarm_history "
			+ "where data_id = " + dataId + " AND source_id = " + sourceId;
		AlarmAssertion aa = null;
		ResultSet rs = tsdb.doQuery(q);
		if (rs != null && rs.next())
		{

			aa = rs2AlarmAssertionH(rs);
			fillAlarmAssertionExtra(aa);
			return aa;
		}
		return null;
	}

	/**
	 * @param dataId
	 * @param sourceId
	 * @throws DbIoException
	 */
	public void deleteAlarmAssertion(int dataId, int sourceId)
		throws DbIoException
	{
		String q = "DELETE from tsdb_alarm_assertion WHERE "
			+ "data_id = " + dataId + " AND source_id = " + sourceId;
		tsdb.doModify(q);
		tsdb.commit();

	}

	/**
	 * @param dataId
	 * @param sourceId
	 * @throws DbIoException
	 */
	public void deleteAlarmHistory(int dataId, int sourceId)
		throws DbIoException
	{
		String q = "DELETE from tsdb_alarm_history WHERE "
			+ "data_id = " + dataId + " AND source_id = " + sourceId;
		tsdb.doModify(q);
		tsdb.commit();
	}

	/**
	 * True if either table holds any row for the data id; the current table is checked first.
	 * Errors are logged and reported as false, so false does not separate "not found" from "query
	 * failed".
	 */
	public boolean findAlarmAssertionByDataId(int dataId)
	{
		String q = "SELECT " + AlarmAssertionAttributes
			+ " FROM tsdb_alarm_assertion "
			+ "WHERE data_id = " + dataId;

		try
		{
			ResultSet rs = tsdb.doQuery(q);
			if (rs != null && rs.next())
				return true;

			q = "SELECT " + AlarmAssertionAttributes + ","
				+ AlarmHistoryAttributes
				+ " FROM tsdb_alarm_history " + "WHERE data_id = " + dataId;
			rs = tsdb.doQuery(q);
			if (rs != null && rs.next())
				return true;
			else
				return false;
		}
		catch (SQLException ex)
		{
			tsdb.warning(" :findAlarmAssertionByDataId SQLException = " + ex);
			return false;
		}
		catch (DbIoException ex)
		{
			tsdb.warning(" :findAlarmAssertionByDataId DbIoException = " + ex);
			return false;
		}

	}

	/**
	 * Returns the distinct data ids with this severity from both tables as text, each id followed
	 * by ", " including the last one: ids 5 and 9 give "5, 9, ". Ids already found in the current
	 * table are skipped when they appear in history. A failed query is logged and whatever ids
	 * were gathered before it are still returned, and an empty string means none.
	 */
	public String findAlarmAssertionBySeverityId(int severityId)
	{
		ArrayList<String> list = new ArrayList<String>();
		StringBuffer ret = new StringBuffer("");
		String q = "SELECT DISTINCT data_id FROM tsdb_alarm_assertion "
			+ "WHERE severity_id = " + severityId;
		try
		{
			ResultSet rs = tsdb.doQuery(q);
			while (rs != null && rs.next())
			{
				String id = "" + rs.getInt(1);
				list.add(id);
			}

			q = "SELECT DISTINCT data_id FROM tsdb_alarm_history "
				+ "WHERE severity_id = " + severityId;
			rs = tsdb.doQuery(q);
			while (rs != null && rs.next())
			{
				if (!list.contains("" + rs.getInt(1)))
				{
					String id = "" + rs.getInt(1);
					list.add(id);
				}
			}
		}
		catch (SQLException ex)
		{
			tsdb.warning(" :findAlarmAssertionBySeverityId SQLException = "
				+ ex);
		}

		catch (DbIoException ex)
		{
			tsdb.warning(" :findAlarmAssertionBySeverityId DbIoException = "
				+ ex);
		}

		for (String ids : list)
		{
			ret.append(ids + ", ");
		}

		return ret.toString();
	}

}
