/*
 * Builds a five-column table with one row per sample: station, sensor with units, time, value and
 * hex flags. columnize loads each selected data id into the context's data collection, then sorts
 * the series by site display name and then series name. Rows are emitted in that order, and
 * samples outside the start/stop range are skipped. A series that fails to load is logged and left
 * out. Unlike the base class, the result always starts with the header row, even when there is no
 * data.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;

import ilex.util.Logger;
import ilex.util.TextUtil;
import ilex.var.TimedVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;

/**
 * This class creates a columnar table to display in HTML.
 * The columns are:
 * 	Station Name, Sensor Name, Date/Time, Value, Flags
 */
public class SensorColumnizer extends TableColumnizer
{
	String module = "SensorColumnizer";
	
	/**
	 * Constructor
	 */
	public SensorColumnizer()
	{
		super();
	}

	@Override
	public synchronized String[][] columnize(UserContext ctx, TsPlotParms parms)
		throws WebPageException
	{
		System.out.println(module);
		TreeSet<Integer> didlist = parms.getDataIdList();
		DataCollection dataset = ctx.getDataSet();
		ArrayList<CTimeSeries> allSeries = new ArrayList<CTimeSeries>();
		Date start = parms.getStartDate();
		Date end = parms.getStopDate();
		for (int did : didlist)
		{
			try
			{
				ctx.fillTimeSeries(did, start, end);
				// Fetches the series that the preceding call just filled. If either call throws,
				// only this id is skipped and the remaining ids still load.
				allSeries.add(dataset.getTimeSeries(did, null, null));
			}
			catch (Exception ex)
			{
				String msg = "Error filling time series for id=" + did + ": "
					+ ex;
				Logger.instance().warning(msg);
				System.out.println(msg);
				ex.printStackTrace(System.out);
			}
		}
		CTSSiteDtComparator ddCmp = new CTSSiteDtComparator();
		Collections.sort(allSeries, ddCmp);
		
		// Fill in return array.
		ArrayList<String[]> retlist = new ArrayList<String[]>();
		for (CTimeSeries cts : allSeries)
		{
			int n = cts.size();
			// The metadata is cast to DataDescriptor, and the comparator below relies on the same
			// cast.
			DataDescriptor dd = (DataDescriptor) cts.getDbMetaData();
			for (int idx = 0; idx < n; idx++)
			{
				TimedVariable tv = cts.sampleAt(idx);
				Date d = tv.getTime();
				// A filled series can hold samples outside the requested range. Both bounds are
				// inclusive.
				if (d.before(start) || d.after(end))
					continue;
				String[] columns = new String[5];
				columns[0] = dd.getSite().getDisplayName();
				columns[1] = dd.getTsName() + " (" + cts.getUnitsAbbr() + ")";
				columns[2] = formatTime(d);
				columns[3] = formatNumber(tv);
				// Flags print in hex, e.g. a flag value of 26 becomes "0x1a".
				columns[4] = "0x" + Integer.toHexString(tv.getFlags());
				retlist.add(columns);
			}
		}
		
		// Transfer all into array that gets returned.
		String[][] ret = new String[retlist.size() + 1][];
		ret[0] = new String[]{ "Station Name", "Sensor Name",
			"Date/Time", "Value", "Flags" };
		for (int i = 0; i < ret.length - 1; i++)
		{
			ret[i+1] = retlist.get(i);
		}
		
		return ret;
	} // columnize

	/**
	 * Compares site display names case-sensitively and breaks ties with a case-insensitive
	 * comparison of series names.
	 */
	class CTSSiteDtComparator implements Comparator<CTimeSeries>
	{
		public CTSSiteDtComparator()
		{
		}
		@Override
		public int compare(CTimeSeries cts1, CTimeSeries cts2)
		{
			DataDescriptor dd1 = (DataDescriptor) cts1.getDbMetaData();
			DataDescriptor dd2 = (DataDescriptor) cts2.getDbMetaData();

			int r = dd1.getSite().getDisplayName()
				.compareTo(dd2.getSite().getDisplayName());
			if (r != 0)
				return r;
			return TextUtil.strCompareIgnoreCase(dd1.getTsName(), dd2.getTsName());
		}
	}


}
