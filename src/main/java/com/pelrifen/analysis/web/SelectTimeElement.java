/*
 * Renders a time-selection table: an optional drop-down of pre-defined ranges built from the added
 * TimeRangeElements and, when useCalendar is set, start and end text fields each tied to a pop-up
 * calendar. The Calendar.setup calls that run emits rely on the stylesheet and scripts written by
 * htmlHeader. When both ranges and the calendar are offered, radio buttons choose between them.
 */
package com.pelrifen.analysis.web;

import ilex.util.EnvExpander;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * An HTML element which allows the user to select from one or more pre-defined
 * ranges or to enter specific times with a calendar-style date picker.
 */
public class SelectTimeElement
	extends PageElement
{
	/**
	 * Kept in insertion order, which is the order the options appear in the drop-down.
	 */
	private ArrayList<TimeRangeElement> ranges;
	private boolean useCalendar;

	/** Default constructor */
	public SelectTimeElement()
	{
		super();
		this.useCalendar = false;
		ranges = new ArrayList<TimeRangeElement>();
	}

	/**
	 * Ranges must be added before run, since run reads this list only once, while writing the
	 * page.
	 */
	public void addTimeRange(TimeRangeElement tre)
	{
		ranges.add(tre);
	}

	@Override
	public void htmlHeader(PrintWriter out, UserContext ctx)
	{
		out.println("<style type=\"text/css\">@import url(jscalendar-1.0/calendar-win2k-1.css);</style>");

		out.println("<script type=\"text/javascript\" src=\"jscalendar-1.0/calendar.js\"></script>");
		out.println("<script type=\"text/javascript\" src=\"jscalendar-1.0/lang/calendar-en.js\"></script>");
		out.println("<script type=\"text/javascript\" src=\"jscalendar-1.0/calendar-setup.js\"></script>");
	}

	@Override
	public void run(PrintWriter out, UserContext ctx)
	{
		// Radios appear only when there are two choices, for example useCalendar true with two
		// ranges; with no ranges the calendar is the only choice, so no radio is shown and its
		// fields stay enabled.
		boolean radios = useCalendar && ranges.size() > 0;
		out.println("<table>");
		out.println("  <tr>");
		out.println("    <td align=\"left\">");
		if (radios)
			out.println("      <input type=\"radio\" name=\"timeRadio\" id=\"timeRangeRadio\" value=\"ranges\" "
				+ "checked=\"true\" onchange=\"timeRadioPress()\"/>");

		if (ranges.size() > 0)
		{
			out.println("      Pre-Defined Range: ");
			out.println("    </td>");
			out.println("    <td align=\"left\">");
			out.println("      <select name=\"timeRangeSelect\">");
			// Start and end are joined with '__' so one form field carries both ends of the chosen
			// range.
			for (TimeRangeElement tre : ranges)
				out.println("        <option value=\"" + tre.getStartTime()
					+ "__" + tre.getEndTime() + "\">" + tre.getName()
					+ "</option>");
			out.println("      </select>");
			out.println("    </td>");
			out.println("  </tr>");
		}

		if (radios)
		{
			out.println("  <tr>");
			out.println("    <td align=\"left\">");
			out.println("      <input type=\"radio\" name=\"timeRadio\" "
				+ "value=\"calendar\" onchange=\"timeRadioPress()\"/>");
		}

		if (useCalendar)
		{
			// The label's time zone comes from expanding $TZ against the user context's
			// properties.
			out.println("      Start Date/Time " + EnvExpander.expand("($TZ)", ctx.getProperties()) + ": ");
			out.println("    </td>");
			out.println("    <td align=\"left\">");
			// With radios, the calendar fields start disabled because the ranges radio is the one
			// initially checked.
			out.println("      <input type=\"text\" id=\"cal_start\" name=\"cal_start\""
				+ (radios ? " disabled=true" : "") + "/>");
			out.println("      <button id=\"cal_start_trig\" type=\"button\"" + (radios ? " disabled=true" : "")
				+ " name=\"cal_start_trig\">" + "...</button>");

			out.println("       - End: "
				+ "<input type=\"text\" id=\"cal_end\" name=\"cal_end\""
				+ (radios ? " disabled=true" : "") + "/>");
			out.println("      <button id=\"cal_end_trig\" type=\"button\"" + (radios ? " disabled=true" : "")
				+ " name=\"cal_end_trig\">" + "...</button>");
			out.println("    </td>");
			out.println("  </tr>");
			// The table is closed before the script, so the script comes after the inputs and
			// buttons it looks up by id.
			out.println("</table>");

			out.println("<script type=\"text/javascript\">");
			out.println(
					"Calendar.setup(\n" +
					"  { inputField : \"cal_start\",\n" +
					"    ifFormat   : \"%d-%b-%Y %H:%M\",\n" +
					"    button     : \"cal_start_trig\",\n" +
					"    align      : \"Br\",\n" +
					"    showsTime  : \"true\"\n" +
					"  }\n" +
					");");
			out.println(
					"Calendar.setup(\n" +
					"  { inputField : \"cal_end\",\n" +
					"    ifFormat   : \"%d-%b-%Y %H:%M\",\n" +
					"    button     : \"cal_end_trig\",\n" +
					"    align      : \"Br\",\n" +
					"    showsTime  : \"true\"\n" +
					"  }\n" +
					");");
			out.println("</script>");
		}
		else
			out.println("</table>");
	}

	/**
	 * Set true to allow user to select a custom time range.
	 * @param useCalendar true to use calendar, i.e. use custom time range.
	 */
	public void setUseCalendar(boolean useCalendar)
	{
		this.useCalendar = useCalendar;
	}

	/**
	 * @return true to use calendar, i.e. user can specify custom time range.
	 */
	public boolean isUseCalendar()
	{
		return useCalendar;
	}
}
