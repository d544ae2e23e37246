/*
 * A single-selection, sortable table that lists the time series of a DataCollection, one row per
 * series, backed by a DataCollectionTableModel. Column 4, the quality bar, is drawn by
 * StatusCell's status renderer, and every other column uses the inherited renderer. setCollection
 * and setDb forward to the model; the model only reads each series' interval from the database
 * during fill when a database has been set, so setDb must come first for that lookup. getSelected
 * maps the selected row back to the model's series list. A main method builds two synthetic series
 * and shows them in a window.
 */
package com.pelrifen.analysis.tsstatus;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.SortingListTable;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;
import decodes.tsdb.DuplicateTimeSeriesException;
import decodes.tsdb.IntervalCodes;

import ilex.util.Logger;
import ilex.var.TimedVariable;

import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.TableCellRenderer;

public class DataCollectionTable extends SortingListTable
{
	DataCollectionTable()
	{
		super();
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		int[] columnWidths = {20, 45, 50, 20, 50, 10, 30};
		init(new DataCollectionTableModel(), columnWidths);
	}

	/**
	 * Fills the model and sorts it by the first column right away, so rows appear in sorted order
	 * without any later call.
	 */
	DataCollectionTable(DataCollection mycollection, Date to, Date from)
	{
		super();
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		int[] columnWidths = {20, 45, 50, 20, 50, 10, 30};
		init(new DataCollectionTableModel(), columnWidths);
		((DataCollectionTableModel) getModel()).fill(mycollection, to, from);
		((DataCollectionTableModel) getModel()).sortByColumn(0);
	}

	/**
	 * A new status renderer is created on every call for column 4; the row is not used to pick the
	 * renderer.
	 */
	public TableCellRenderer getCellRenderer(int row, int column)
	{
		StatusCell.StatusRenderer newRenderer = new StatusCell.StatusRenderer();
		// the quality bar column uses the status renderer
		if (column == 4)
			return newRenderer;
		else
			return super.getCellRenderer(row, column);
	}

	public void setCollection(DataCollection mycollection, Date to, Date from)
	{
		((DataCollectionTableModel) getModel()).fill(mycollection, to, from);
	}

	public static void main(String[] args)
	{
		// The column labels come from the bundles the tester loads.
		new TimeSeriesStatusFrameTester().getMyLabelDescriptions();
		// The first test series has 20 samples at steps 0 to 19, then 20 samples at steps 30 to 49
		// with flags 512, leaving a ten-step gap, and one more sample at step 52.
		CTimeSeries mytimeseries = new CTimeSeries(1, "10min", "R_");
		long offset = new Date().getTime();
		for (int pos = 0; pos < 20; pos++)
		{
			TimedVariable myvariable = new TimedVariable();
			// Sample time is offset plus pos times the interval length in milliseconds; if the
			// interval is 600 seconds, pos 3 falls 1,800,000 ms after offset.
			myvariable.setTime(new Date(offset + ((pos * (IntervalCodes.getIntervalSeconds("10min"))) * 1000)));
			mytimeseries.addSample(myvariable);
		}
		for (int pos = 30; pos < 50; pos++)
		{
			TimedVariable myvariable = new TimedVariable();
			myvariable.setTime(new Date(offset + ((pos * (IntervalCodes.getIntervalSeconds("10min"))) * 1000)));
			myvariable.setFlags(512);
			mytimeseries.addSample(myvariable);
		}
		TimedVariable myvariable2 = new TimedVariable();
		myvariable2.setTime(new Date(offset + ((52 * (IntervalCodes.getIntervalSeconds("10min"))) * 1000)));
		mytimeseries.addSample(myvariable2);

		// The second series gets SDI 2 so the collection treats it as a separate series from the
		// first.
		CTimeSeries mytimeseries2 = new CTimeSeries(1, "10min", "R_");
		mytimeseries2.setSDI(2);
		long offset2 = new Date().getTime();
		for (int pos = 0; pos < 100; pos++)
		{
			TimedVariable myvariable = new TimedVariable();
			myvariable.setTime(new Date(offset2 + ((pos * (IntervalCodes.getIntervalSeconds("10min"))) * 1000)));
			mytimeseries2.addSample(myvariable);
		}
		for (int pos = 100; pos < 150; pos++)
		{
			TimedVariable myvariable = new TimedVariable();
			myvariable.setTime(new Date(offset + ((pos * (IntervalCodes.getIntervalSeconds("10min"))) * 1000)));
			myvariable.setFlags(1024);
			mytimeseries2.addSample(myvariable);
		}

		JFrame myframe = new JFrame();
		myframe.setSize(400, 400);
		DataCollection mycollection = new DataCollection();
		try
		{
			mycollection.addTimeSeries(mytimeseries);
			mycollection.addTimeSeries(mytimeseries2);
		}
		catch (DuplicateTimeSeriesException e)
		{
			Logger.instance().warning("Duplicate in DataCollectionTable Test: " + e.getMessage());
		}
		JScrollPane mypane = new JScrollPane();
		DataCollectionTable mytable = new DataCollectionTable();
		// The window runs from 86,400,000 ms (one day) before now to one day after, so it spans
		// every sample generated above.
		mytable.setCollection(mycollection, new Date(new Date().getTime() - 86400000L),
				new Date(new Date().getTime() + 86400000L));
		mypane.add(mytable);
		mypane.setViewportView(mytable);
		myframe.add(mypane);
		myframe.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		myframe.setVisible(true);
	}

	public void setDb(TempestTsdb mydb)
	{
		((DataCollectionTableModel) getModel()).setDb(mydb);
	}

	/**
	 * The row indexes the model's list directly; that works because sortByColumn reorders that
	 * same list, so row order and list order stay in step.
	 */
	public CTimeSeries getSelected()
	{
		int row = getSelectedRow();
		if (row == -1)
			return null;
		else
			return ((DataCollectionTableModel) getModel()).myvector.get(row);
	}

}
