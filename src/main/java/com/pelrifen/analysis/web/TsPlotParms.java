package com.pelrifen.analysis.web;

import ilex.util.Logger;

import java.util.Date;
import java.util.TreeSet;

/**
Parameters of one chart run: time zone, time range, time series ids and titles.
*/
public class TsPlotParms
{
	private String tz = null;
	private String startTime = null;
	private String endTime = null;
	/**
	 * A TreeSet keeps ids sorted and drops duplicates.
	 */
	private TreeSet<Integer> dataIds = new TreeSet<Integer>();
	private String title = null;
	private String subtitle = null;

	/** Constructor */
	public TsPlotParms()
	{
	}

	/** @param tz time zone ID for the chart (null = UTC) */
	public void setTZ(String tz) { this.tz = tz; }

	/** @return time zone ID for the chart, or null */
	public String getTZ() { return tz; }

	/** @param s start time expression, e.g. 'now - 7 days' (see WebPage.convert2Date) */
	public void setStartTime(String s) { startTime = s; }

	/** @param s end time expression, e.g. 'now' */
	public void setEndTime(String s) { endTime = s; }

	/** @return the start of the range (24 hours ago if not set) */
	public Date getStartDate()
	{
		// isEnd false: a blank or unparsable start gives 24 hours before now.
		return WebPage.convert2Date(startTime, false);
	}

	/** @return the end of the range (now if not set) */
	public Date getStopDate()
	{
		// isEnd true: a date alone means 23:59:59 of that day, and a blank or unparsable end gives
		// now.
		return WebPage.convert2Date(endTime, true);
	}

	/**
	Replaces the time series ids.
	@param csv comma-separated data ids
	*/
	public void setDataIds(String csv)
	{
		// Old ids are cleared even if csv holds no valid id. csv must not be null. Example: " 12,
		// x,,7 ,12" gives {7, 12} and a warning for 'x'.
		dataIds.clear();
		for(String s : csv.split(","))
		{
			if (s.trim().length() == 0)
				continue;
			try { dataIds.add(Integer.parseInt(s.trim())); }
			catch(NumberFormatException ex)
			{
				Logger.instance().warning("Bad data id '" + s + "' ignored.");
			}
		}
	}

	/** @param id a data id to add */
	public void addDataId(int id)
	{
		dataIds.add(id);
	}

	/** @return the data ids, sorted */
	public TreeSet<Integer> getDataIdList()
	{
		// This is the live set, so changes by the caller change these parameters.
		return dataIds;
	}

	/** @param title the chart title */
	public void setTitle(String title) { this.title = title; }

	/** @return the chart title, or null */
	public String getTitle() { return title; }

	/** @param subtitle the chart subtitle */
	public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

	/** @return the chart subtitle, or null */
	public String getSubtitle() { return subtitle; }
}
