package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import decodes.db.DataType;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;

import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * This class creates a columnar table to display in HTML.
 * I.e. a two-dimensional array of strings where the first row is the
 * column header and subsequent rows contain data.
 */
public class TableColumnizer
{
	protected SimpleDateFormat sdf;
	protected NumberFormat numberFormat;

	protected enum DT { ELEV, FLOW, AIRTEMP, BATT, WATERTEMP, OTHER }

	protected char sortOrder = 'A';
	
	/**
	 * Constructor
	 */
	public TableColumnizer()
	{
		super();
		// Times are formatted in the web site's time zone with padding spaces, e.g. " 05-Mar-2020
		// 14:30 ".
		sdf = new SimpleDateFormat(" dd-MMM-yyyy HH:mm ");
		sdf.setTimeZone(WebSite.getInstance().getTimeZone());
		numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);
	}

	/**
	 * Fills the time series selected in the parameters and
	 * returns a 2-dimensional array of strings suitable for rendering.
	 * The first row is the heading.
	 * @param ctx
	 * @param parms
	 * @return the table, or null if there is no data
	 */
	public String[][] columnize(UserContext ctx, TsPlotParms parms)
		throws WebPageException
	{
		Date start = parms.getStartDate();
		Date end = parms.getStopDate();
		
		// Key in the HashMap is Date.
		// Each row holds the formatted time followed by the column values.
		HashMap<Date, ArrayList<String> > tableData = 
			new HashMap<Date, ArrayList<String> >();
		
		TreeSet<Integer> idList = parms.getDataIdList();

		try
		{
			// fill the time series
			for(Integer id : idList)
				ctx.fillTimeSeries(id, start, end);

			DataCollection dataset = ctx.getDataSet();
	
			// For each time series add a column.
			for(Integer id : idList)
			{
				CTimeSeries cts = dataset.getTimeSeries(id, null, null);
				addColumn(tableData, cts.getDisplayName(), cts, start, end);
			}
		}
		catch(Exception ex)
		{
			String msg = "TableColumnizer: " + ex;
			System.err.println(msg);
			ex.printStackTrace();
			throw new WebPageException(msg);
		}

		// An empty map means no series added a column, so null is returned.
		if (tableData.size() == 0)
			return null;

		return convertData2Array(tableData);
	}

	/**
	 * Converts the hash-table into a table that can be rendered.
	 * May be overridden by subclasses.
	 * The first row must be the column headings.
	 * @param tableData
	 * @return
	 */
	protected String[][] convertData2Array(HashMap<Date,
		ArrayList<String>> tableData)
	{
		// Get a sorted list of the rows.
		ArrayList<String> colheads = tableData.get(new Date(0L));
		// Rows shorter than the heading row are padded with "-" on output, so a series without a
		// value at that time shows "-".
		int numcols = colheads.size();
		String[][] ret = new String[tableData.size()][numcols];
		for(int col = 0; col < numcols; col++)
			ret[0][col] = colheads.get(col);
		
		Set<Date> dateset = tableData.keySet();
		ArrayList<Date> datelist = new ArrayList<Date>(dateset);
		Collections.sort(datelist);

		// Rows are oldest first, or newest first for a descending sort order.
		if (this.sortOrder == 'D')
			Collections.reverse(datelist);
		int row = 1;
		for(Date d : datelist)
		{
			if (d.getTime() == 0L)
				continue; // skip column headings
			ArrayList<String> rowData = tableData.get(d);
			int rowcols = rowData.size();
			for(int col = 0; col < numcols; col++)
				if (col < rowcols)
					ret[row][col] = rowData.get(col);
				else
					ret[row][col] = "-";
			row++;
		}
		return ret;
	}

	protected void addColumn(HashMap<Date, ArrayList<String>> tableData,
		String colhead, CTimeSeries cts, Date start, Date end)
	{
		System.out.println("addColumn");
		// The entry at key Date(0L) holds the column headings.
		ArrayList<String> colheads;
		// The first column added also creates the heading row with the zone abbreviation, chosen
		// by whether daylight time applies at the start date.
		if (tableData.size() == 0)
		{
			colheads = new ArrayList<String>();
			TimeZone tz = WebSite.getInstance().getTimeZone();
			colheads.add(" Date/Time " + tz.getDisplayName(tz.inDaylightTime(start), TimeZone.SHORT));
			tableData.put(new Date(0L), colheads);
		}
		else
			colheads = tableData.get(new Date(0L));
		
		int colnum = colheads.size();
		colheads.add(formatName(colhead));
		
		// Units "M" get 3 decimals, others 2. This changes the shared formatter, so it stays in
		// effect for later calls too.
		int decpts = cts.getUnitsAbbr().equalsIgnoreCase("M") ? 3 : 2;
		setNumberformatDecimalPoints(decpts);

		for(int i=0; i<cts.size(); i++)
		{
			TimedVariable tv = cts.sampleAt(i);
			Date d = tv.getTime();
			if (d.compareTo(start) < 0 || d.compareTo(end) > 0)
				continue;
			ArrayList<String> row = tableData.get(d);
			if (row == null)
			{
				row = new ArrayList<String>();
				row.add(formatTime(d));
				tableData.put(d, row);
			}
			// Blanks fill earlier columns this time lacked, so each value lands under its own
			// heading. If one series has two samples at the same time, the extra value shifts into
			// the next column.
			while (row.size() < colnum)
				row.add("");
			row.add(formatNumber(tv));
		}
	}

	protected String formatTime(Date d)
	{
		return sdf.format(d);
	}
	
	/**
	 * Classifies first by time-series name, then by data type code. A missing data type is looked
	 * up and stored on the descriptor.
	 */
	protected DT getDT(DataDescriptor dd, UserContext ctx)
	{
		String n = dd.getTsName().toLowerCase();
		DataType dataType = dd.getDataType();

		if (n.equals("water_level") || n.contains("elev") || n.contains("lvl")
			|| n.contains("stage"))
			return DT.ELEV;
		else if (n.contains("flow") || n.contains("discharge"))
			return DT.FLOW;
		else if (n.contains("battery"))
			return DT.BATT;
		else if (n.contains("air_temp") || n.equals("atem"))
			return DT.AIRTEMP;
		else if (n.contains("water_temp") || n.equals("wtem"))
			return DT.WATERTEMP;
		else
		{
			if (dataType == null)
			{
				dd.setDataType(dataType = ctx.getTsdb().getDataTypeById(dd.getDataTypeId()));
				if (dataType == null)
					return DT.OTHER;
			}
			String dtcode = dataType.getCode().toUpperCase();
			if (dtcode.equals("HG") || dtcode.equals("HT") || dtcode.equals("HP"))
				return DT.ELEV;
			else if (dtcode.charAt(0) == 'Q')
				return DT.FLOW;
			else if (dtcode.equals("TA"))
				return DT.AIRTEMP;
			else if (dtcode.equals("TW"))
				return DT.WATERTEMP;
			else if (dtcode.equals("VB"))
				return DT.BATT;
			else
				return DT.OTHER;
		}
	}

	/**
	 * Change the number of decimal places in formatter based on param.
	 * @param decpts
	 */
	protected void setNumberformatDecimalPoints(int decpts)
	{
		numberFormat.setMaximumFractionDigits(decpts);
		numberFormat.setMinimumFractionDigits(decpts);
	}

	protected String formatNumber(TimedVariable tv)
	{
		if (tv == null)
			return "-";
		try
		{
			return numberFormat.format(tv.getDoubleValue());
		}
		catch (NoConversionException ex)
		{
			// Values that cannot convert to a number are shown as their string form.
			return tv.getStringValue();
		}
	}

	/**
	 * Clean-up item name for printing.
	 * @param nm
	 * @return
	 */
	protected String formatName(String nm)
	{
		if (nm == null)
			return "-";
		
		// Pads with spaces and turns underscores to spaces, e.g. "air_temp" becomes " air temp ".
		StringBuilder sb = new StringBuilder(" " + nm + " ");
		int n = sb.length();
		for (int i = 0; i < n; i++)
			if (sb.charAt(i) == '_')
				sb.setCharAt(i, ' ');
		return sb.toString();
	}

	public char getSortOrder() { return sortOrder; }
	
	public void setSortOrder(char sortOrder) { this.sortOrder = sortOrder; }
	
}
