package com.pelrifen.analysis.web;

import java.io.PrintWriter;
import java.util.Date;

/**
 * Holds an optional start and end time string. When run, each set bound is resolved to a date and
 * published into the user context under both the raw and formatted names.
 */
public class TimeRangeElement extends PageElement
{
	private String name;
	private String starttime;
	private String endtime;
	private boolean silent = false;
	
	public TimeRangeElement(String name)
	{
		super();
		this.name = name;
		this.starttime = null;
		this.endtime = null;
	}

	/**
	 * Do not write a hidden input to the stream.
	 */
	public void setSilent()
	{
		silent = true;
	}
	
	@Override
	public void run(PrintWriter out, UserContext ctx)
	{
		if (starttime != null)
		{
			ctx.setProperty("timestart", starttime);
			// The second argument is false for the start and true for the end, so the same string
			// can resolve differently depending on which bound it is.
			Date d = WebPage.convert2Date(starttime, false);
			String resStart = WebPage.formatTime(d);
			ctx.setProperty("start", resStart);
			ctx.setProperty("datestart", WebPage.formatDate(d));
			System.out.println("TimeRange '" + name + "' timestart '" + starttime + "' resolved to '" + resStart + "'");
			// Unless silenced, the raw unresolved string is written back as a hidden form input,
			// so a later submit carries the same expression rather than the resolved time.
			if (!silent)
				out.println("<input type=\"hidden\" name=\"setStartTime\" value=\"" 
				+ GoogleMapElement.htmlText(starttime) + "\"/>");
		}
		
		if (endtime != null)
		{
			ctx.setProperty("timeend", endtime);
			Date d = WebPage.convert2Date(endtime, true);
			String resEnd = WebPage.formatTime(d);
			ctx.setProperty("end", resEnd);
			ctx.setProperty("dateend", WebPage.formatDate(d));
System.out.println("TimeRange '" + name + "' timeend '" + endtime + "' resolved to '" + resEnd + "'");
			if (!silent)
				out.println("<input type=\"hidden\" name=\"setEndTime\" value=\"" 
				+ GoogleMapElement.htmlText(endtime) + "\"/>");
		}
	}

	/**
	 * Sets the ending time for this time range.
	 * @param endtime the time string
	 */
	public void setEndTime(String endtime)
	{
		this.endtime = endtime;
	}
	/**
	 * @return the ending time for this time range.
	 */
	public String getEndTime()
	{
		return endtime;
	}

	/**
	 * Sets the name of this time range.
	 * @param name the name
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * @return the name of this time range.
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Sets the starting time for this time range.
	 * @param starttime the time string
	 */
	public void setStartTime(String starttime)
	{
		this.starttime = starttime;
	}
	
	/**
	 * @return the starting time for this time range.
	 */
	public String getStartTime()
	{
		return starttime;
	}
}
