/*
 * A table model that keeps the time series of a DataCollection in one list and their StatusCell
 * quality bars in a parallel list, with a map from each series to its cell. fill replaces the
 * series list, optionally reads each series' interval code from the database, builds a StatusCell
 * for each series over the from–to window, and then sorts again. sortByColumn sorts the series
 * with TimeSeriesComparator and rebuilds the cell list from the map, so index i in both lists
 * describes the same row. The column names come from the label bundle that
 * TimeSeriesStatusFrameTester exposes and are held in static fields that every instance shares.
 */
package com.pelrifen.analysis.tsstatus;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.SortingListTableModel;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;
import decodes.tsdb.DbIoException;
import decodes.tsdb.DuplicateTimeSeriesException;

import ilex.util.Logger;
import ilex.var.TimedVariable;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

class DataCollectionTableModel extends AbstractTableModel implements SortingListTableModel
{

	/**
	 * Rows in displayed order; DataCollectionTable.getSelected indexes this list directly.
	 */
	ArrayList<CTimeSeries> myvector;

	// for holding quality bars while sorting.
	ArrayList<StatusCell> mycellvector = new ArrayList<StatusCell>();
	
	public static String idText;
	public static String siteText;
	public static String tsNameText;
	public static String intervalText;
	public static String qualityText;
	public static String elementsText;
	public static String lastText;
	

	private TempestTsdb mydb = null;
	DataCollection mycollection = null;
	/**
	 * Links each series to its quality bar, so the bar can be found again after the series list is
	 * reordered.
	 */
	public AbstractMap<CTimeSeries, StatusCell> myerrors;

	static String[] columnNames;
	static int[] columnWidths = {20, 45, 50, 15, 50, 10, 30};

	/**
	 * Sort type code for each column.
	 */
	static char sortType[] = {'a', 'S', 'S', 'S', 'e', 'd', 't'};

	/**
	 * Column last sorted by; fill sorts by it again unless it is -1.
	 */
	int sortedBy;

	private Date from;
	private Date to;

	/**
	 * Makes the model and loads the localized column names.
	 */
	public DataCollectionTableModel()
	{
		this.myvector = new ArrayList<CTimeSeries>();
		this.myerrors = new HashMap<CTimeSeries, StatusCell>();
		this.sortedBy = 0;
		// Both window ends start at construction time until fill sets the real range.
		this.from = new Date();
		this.to = new Date();
		
		// The tester's label bundle must already be loaded; each new model overwrites the shared
		// static names.
		idText = TimeSeriesStatusFrameTester.getLabelDesc().
				getString("DataCollectionTableModel.dataIdColumn");
		siteText = TimeSeriesStatusFrameTester.getLabelDesc().
				getString("DataCollectionTableModel.siteColumn");
		tsNameText = TimeSeriesStatusFrameTester.getLabelDesc().
				getString("DataCollectionTableModel.tsNameColumn");
		intervalText = TimeSeriesStatusFrameTester.getLabelDesc().
				getString("DataCollectionTableModel.intervalColumn");
		qualityText = TimeSeriesStatusFrameTester.getLabelDesc().
				getString("DataCollectionTableModel.qualityBarColumn");
		elementsText = TimeSeriesStatusFrameTester.getLabelDesc().
				getString("DataCollectionTableModel.numElementsColumn");
		lastText = TimeSeriesStatusFrameTester.getLabelDesc().
				getString("DataCollectionTableModel.lastValueColumn");
		
		columnNames = new String [7];
		columnNames[0] = idText;
		columnNames[1] = siteText;
		columnNames[2] = tsNameText;
		columnNames[3] = intervalText;
		columnNames[4] = qualityText;
		columnNames[5] = elementsText;
		columnNames[6] = lastText;
	}

	public void sortByColumn(int c)
	{
		// The comparator gets the database, the cell map and the window as well as the column and
		// its sort code, so it can compare on values drawn from more than the series itself.
		Collections.sort(myvector,
				new TimeSeriesComparator(c, sortType[c], mydb, myerrors, from, to));
		// rebuild the quality bar list to match the sorted order
		mycellvector = new ArrayList<StatusCell>();
		for (CTimeSeries myseries : myvector)
			mycellvector.add(myerrors.get(myseries));

		sortedBy = c;
		fireTableDataChanged();
	}

	public void setDb(TempestTsdb newdb)
	{
		this.mydb = newdb;
	}

	public void fill(DataCollection tmpmycollection, Date from, Date to)
	{
		this.from = from;
		this.to = to;
		// Clears the old list before the collection's list replaces it.
		myvector.clear();
		mycollection = tmpmycollection;
		// The cast requires getAllTimeSeries to return an ArrayList; any other List type throws
		// ClassCastException here.
		myvector = (ArrayList<CTimeSeries>) tmpmycollection.getAllTimeSeries();
		for (CTimeSeries myseries : myvector)
		{
			if (mydb != null)
			{
				int id = myseries.getSDI();
				DataDescriptor dd = new DataDescriptor();
				// If the read fails, the empty descriptor made above is kept, and its interval
				// code is what gets applied.
				try { dd = mydb.readDataDescriptor(id); } catch(DbIoException e) {}
				myseries.setInterval(dd.getIntervalCode());
			}
			StatusCell mycell = new StatusCell(myseries, from, to);
			mycellvector.add(mycell);
			myerrors.put(myseries, mycell);
		}
		// The sort rebuilds mycellvector from myerrors, so the cells added in the loop end up in
		// sorted row order.
		if (sortedBy != -1)	this.sortByColumn(sortedBy);
		fireTableDataChanged();
	}

	public DataCollection getCollection()
	{
		// The copy keeps the tasklist handle and adds the series in the current sorted order; a
		// duplicate is logged at debug2 and left out.
		DataCollection tmp = new DataCollection();
		tmp.setTasklistHandle(mycollection.getTasklistHandle());
		for (CTimeSeries myseries : myvector)
		{
			try	{ tmp.addTimeSeries(myseries); }
			catch (DuplicateTimeSeriesException e)
			{
				Logger.instance().debug2("Data Collection Table Tried to Add Duplicate Time Series"
						+ e.getMessage());
			}
		}
		return tmp;
	}

	public Object getRowObject(int rowIndex)
	{
		return myvector.get(rowIndex);
	}

	public int getRowCount()
	{
		return myvector.size();
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Column 4 returns the StatusCell object itself for the status renderer to draw, column 5
		// returns the sample count as text, and the other columns go through getNlColumn.
		if ((columnIndex == 4) && (myvector.get(rowIndex) != null))
			return mycellvector.get(rowIndex);
		else if ((columnIndex == 5) && (myvector.get(rowIndex) != null))
			return String.valueOf(myvector.get(rowIndex).size());
		else if (myvector.get(rowIndex) != null)
			return getNlColumn(myvector.get(rowIndex), columnIndex, mydb);
		else
			return "";
	}

	/**
	 * @return the column entry for the given column in non-localized text.
	 */
	public static String getNlColumn(CTimeSeries obj, int columnIndex, TempestTsdb mydb)
	{
		switch (columnIndex)
		{
		case 0:
			// Columns 0 and 3 do not check obj for null, unlike columns 1 and 2.
			return "" + obj.getSDI();
		case 1:
		{
			String name = "";
			if (obj != null)
			{
				// Site and name come from the series metadata cast to DataDescriptor, and each
				// falls back to an empty string when the metadata or the field is missing.
				DataDescriptor dd = (DataDescriptor) obj.getDbMetaData();
				if (dd != null)
				{
					if (dd.getSite() != null)
						name = dd.getSite().getDisplayName();
				}
			}
			return name;
		}
		case 2:
		{
			String tsName = "";
			if (obj != null)
			{
				DataDescriptor dd = (DataDescriptor) obj.getDbMetaData();
				if (dd != null)
				{
					if (dd.getTsName() != null)
						tsName = dd.getTsName();
				}
			}
			return tsName;
		}
		case 3:
			return obj.getInterval();
		case 5:
			return String.valueOf(obj.size());
		case 6: // last date, formatted
			// Takes the sample at the last index; with 41 samples that is index 40.
			TimedVariable last = obj.sampleAt(obj.size() - 1);
			if (last != null)
			{
				Date display = last.getTime();
				// The pattern gives a two-digit day, a short month name, a two-digit year and then
				// 24-hour hours and minutes.
				SimpleDateFormat myformat = new SimpleDateFormat("ddMMMyy HH:mm");
				return myformat.format(display);
			}
			else
				return "";
		// Column 4 lands here and gives an empty string, since its quality bar has no text form.
		default:
			return "";
		}
	}
}
