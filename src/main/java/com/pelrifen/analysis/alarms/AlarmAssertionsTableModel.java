/*
 * Keeps the frame's alarm assertions in a Vector, loads them through tsDb, and orders them with
 * AlarmAssertionsColumnComparator. Both constructors load immediately through
 * getAlarmAssertionList, which sorts on column 4 and records it as the sort column; refresh
 * reloads and applies the recorded sort again. Cell values come from AlarmAssertionsColumnizer
 * using one date format in the configured zone. The add, delete and modify methods change the
 * Vector in place and notify listeners without sorting it again.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.SortingListTableModel;
import decodes.gui.TopFrame;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class AlarmAssertionsTableModel extends AbstractTableModel implements SortingListTableModel
{
	private String module;
	/**
	 * Static, so all instances share one array; each constructor that takes a frame overwrites it
	 * with that frame's labels.
	 */
	private static String columnNames[];
	private AlarmAssertionsFrame parent;
	private Vector<AlarmAssertion> vec;
	/**
	 * -1 means no sort is recorded; reSort does nothing in that case.
	 */
	private int sortColumn = -1;
	private TempestTsdb tsDb;
	private ArrayList<AlarmAssertion> aaList;
	private String timeZoneStr;
	private SimpleDateFormat dateFormat; 


	public AlarmAssertionsTableModel(AlarmAssertionsFrame parent, TempestTsdb tsDb, Date from, Date to, boolean historical, String timeZoneStr)
	{
		super();
		this.parent = parent;
		this.module = parent.module + ":" + "AlarmAssertionsTableModel";
		columnNames = new String[7];
		columnNames[0] = parent.dataIdColumnLabel;
		columnNames[1] = parent.siteColumnLabel;
		columnNames[2] = parent.tsNameColumnLabel;
		columnNames[3] = parent.assertTimeColumnLabel;
		columnNames[4] = parent.endTimeColumnLabel;
		columnNames[5] = parent.severityColumnLabel;
		columnNames[6] = parent.flagsColumnLabel;
		// A null or empty zone string falls back to UTC for both the stored zone and the date
		// format.
		if (timeZoneStr == null || timeZoneStr.equals(""))
			this.timeZoneStr = "UTC";
		else
			this.timeZoneStr = timeZoneStr;
		// Two-digit day, abbreviated month, two-digit year, then 24-hour time, printed in the
		// configured zone.
		dateFormat = new SimpleDateFormat("ddMMMyy HH:mm");
		dateFormat.setTimeZone(TimeZone.getTimeZone(this.timeZoneStr));
		this.tsDb = tsDb;
		getAlarmAssertionList(from, to, historical);
	}
	
	public AlarmAssertionsTableModel(TempestTsdb tsDb, Date from, Date to, boolean historical, String timeZoneStr)
	{
		super();
		if (timeZoneStr == null || timeZoneStr.equals(""))
			this.timeZoneStr = "UTC";
		else
			this.timeZoneStr = timeZoneStr;
		dateFormat = new SimpleDateFormat("ddMMMyy HH:mm");
		dateFormat.setTimeZone(TimeZone.getTimeZone(this.timeZoneStr));
		this.tsDb = tsDb;
		getAlarmAssertionList(from, to, historical);
	}
	
	public void getAlarmAssertionList(Date from, Date to, boolean historical)
	{
		vec = null;
		aaList = getAlarmAssertionListFromDb(from, to, historical);
		vec = new Vector<AlarmAssertion>(aaList);
		// The default order is column index 4, whose header is endTimeColumnLabel.
		this.sortByColumn(4);
	}
	
	/**
	 * Returns an empty list when tsDb is null or when the query throws DbIoException; the failure
	 * is logged, and a DbIoException is also shown through TopFrame.instance().
	 */
	public ArrayList<AlarmAssertion> getAlarmAssertionListFromDb(Date from, Date to, boolean historical)
	{
		ArrayList<AlarmAssertion> aaList = new ArrayList<AlarmAssertion>();
		if (this.tsDb != null)
		{
			try
			{
				aaList = tsDb.getAlarmAssertionList(from, to, historical);
			}
			catch(DbIoException ex)
			{
				Logger.instance().failure(module + " Can not get the Alarm Assertion List " + ex.getMessage());
				TopFrame.instance().showError(ex.toString());
			}
		}
		else
			Logger.instance().failure(module + " The TsDb obj is null.");
		return aaList;	
	}
	
	/**
	 * Finds the old row through Vector.indexOf, which uses AlarmAssertion.equals; when none
	 * matches, the new value is appended at the end.
	 */
	public void modifyAlarmAssertionList(AlarmAssertion oldaa, AlarmAssertion newaa)
	{
		int aaIndex = vec.indexOf(oldaa);
		if (aaIndex != -1)
			vec.set(aaIndex, newaa);
		else
			vec.add(newaa);
		fireTableDataChanged();
	}
	
	public void refresh(Date from, Date to, boolean historical)
	{
		aaList = getAlarmAssertionListFromDb(from, to, historical);
		// Clearing and refilling keeps the same Vector object instead of replacing it.
		vec.clear();
		vec.addAll(aaList);
		reSort();
		fireTableDataChanged();
	}
	
	/**
	 * Replaces the first row with the same data id and source id by removing it and appending the
	 * new value at the end; the rows are not sorted again.
	 */
	public void addAlarmAssertion(AlarmAssertion aaToUpdate)
	{
		Iterator<AlarmAssertion> it = vec.iterator();
		while(it.hasNext())
		{
			AlarmAssertion aa = it.next();
			if (aaToUpdate.getDataId() == aa.getDataId()
				&& aaToUpdate.getSourceId() == aa.getSourceId())
			{
				// Removing through the iterator keeps the loop valid; vec.remove inside the loop
				// would fail.
				it.remove(); // avoids concurrent modification exception.
				break;
			}
		}
		vec.add(aaToUpdate);
		fireTableDataChanged();
	}
	
	/**
	 * Removes only the first row matching data id, source id and assert time in milliseconds; when
	 * nothing matches, the table is just repainted.
	 */
	public void deleteAlarmAssertion(AlarmAssertion aaToDel)
	{
		Iterator<AlarmAssertion> it = vec.iterator();
		while(it.hasNext())
		{
			AlarmAssertion aa = it.next();
			if (aaToDel.getDataId() == aa.getDataId()
				&& aaToDel.getSourceId() == aa.getSourceId()
				&& aaToDel.getAssertTime().getTime() == aa.getAssertTime().getTime())
			{
				it.remove();
				break;
			}
		}
		fireTableDataChanged();
	}

	public AlarmAssertion getAlarmAssertionAt(int r)
	{
		return (AlarmAssertion) getRowObject(r);
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	public boolean isCellEditable(int r, int c)
	{
		return false;
	}

	public int getRowCount()
	{
		return vec.size();
	}
	
	public Object getValueAt(int r, int c)
	{
		// Rows follow the Vector's current order, so r always means the row's position after the
		// last sort.
		return AlarmAssertionsColumnizer.getColumn(this.getAlarmAssertionAt(r), c, dateFormat, this.tsDb);
	}

	public Object getRowObject(int r)
	{
		return vec.elementAt(r);
	}

	public void sortByColumn(int c)
	{
		sortColumn = c;
		// Sorts vec in place, so row indices refer to the sorted order afterwards.
		Collections.sort(vec, new AlarmAssertionsColumnComparator(c, dateFormat, this.tsDb));
	}
	
	public void reSort()
	{
		if (sortColumn >= 0)
			sortByColumn(sortColumn);
	}

}
