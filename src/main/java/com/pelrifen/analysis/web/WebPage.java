package com.pelrifen.analysis.web;

import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
A web page read from a 'webpage' XML file: an ordered list of elements,
rendered in two passes (head, then body).
*/
public class WebPage
{
	private String name = null;
	private String title = null;
	private String subtitle = null;
	private String background = null;
	private ArrayList<PageElement> elements = new ArrayList<PageElement>();

	/** Date/time format of the pages (and of their calendar inputs) */
	private static final String TIME_FMT = "dd-MMM-yyyy HH:mm";
	/**
	 * Formats are tried in this order and the first one that consumes the whole string wins, so
	 * formats with a time must stay ahead of the date-only ones.
	 */
	private static final String DATE_FMT = "dd-MMM-yyyy";
	/** Accepted absolute time formats; the date-only ones last. */
	private static final String[] PARSE_FMTS = { "dd-MMM-yyyy HH:mm:ss", TIME_FMT,
		"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm", DATE_FMT,
		"yyyy-MM-dd", "yyyy/MM/dd" };
	/**
	 * The first 5 PARSE_FMTS carry a time and the rest are date-only. Adding a format means
	 * keeping that split and updating this count.
	 */
	private static final int NUM_TIME_FMTS = 5;
	/**
	 * A number then a unit word, with optional blanks between, e.g. '7 days' or '7days'.
	 */
	private static final Pattern OFFSET = Pattern.compile("(\\d+)\\s*([a-z]+)");

	/** Constructor */
	public WebPage()
	{
	}

	/** @param name the page name */
	public void setName(String name) { this.name = name; }

	/** @return the page name */
	public String getName() { return name; }

	/** @param title the page title */
	public void setTitle(String title) { this.title = title.trim(); }

	/** @return the page title, or null */
	public String getTitle() { return title; }

	/** @param subtitle the page subtitle */
	public void setSubtitle(String subtitle) { this.subtitle = subtitle.trim(); }

	/** @param background the page background (image URL) */
	public void setBackground(String background) { this.background = background.trim(); }

	/**
	Adds an element at the end of the page.
	@param pe the element
	*/
	public void addElement(PageElement pe)
	{
		elements.add(pe);
	}

	/** @return the elements in page order */
	public ArrayList<PageElement> getElements()
	{
		return elements;
	}

	/** @return the web site this page belongs to */
	public WebSite getWebSite()
	{
		return WebSite.getInstance();
	}

	/**
	Initializes every element; call once after the whole page is read.
	*/
	public void init()
	{
		for(PageElement pe : elements)
			pe.init();
	}

	/**
	Renders the page: the head part of every element, then the body part
	of every element inside a form. An element that fails with a
	WebPageException shows its message and the rest of the page is rendered.
	@param out the output writer
	@param ctx the user context
	*/
	public void render(PrintWriter out, UserContext ctx)
		throws DbIoException, WebPageException
	{
		WebSite site = getWebSite();
		out.println("<html>");
		out.println("<head>");
		if (title != null)
			out.println("<title>" + title + "</title>");
		if (site.getCss() != null)
			out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + site.getCss() + "\"/>");
		// All head parts are written before any body part, so no htmlHeader can rely on a run
		// having happened.
		for(PageElement pe : elements)
			pe.htmlHeader(out, ctx);
		out.println("</head>");
		String bg = background != null ? background : site.getBackground();
		out.println(bg == null ? "<body>" : "<body background=\"" + bg + "\">");
		includeFile(out, site.getNorthHtmlFile());
		// The action is the page name, so submitting requests this same page with the fields as
		// GET parameters.
		out.println("<form name=\"webpage\" id=\"webpage\" method=\"get\" action=\"" + name + "\">");
		if (title != null)
			out.println("<h1>" + title + "</h1>");
		if (subtitle != null)
			out.println("<h2>" + subtitle + "</h2>");
		for(PageElement pe : elements)
		{
			// Only WebPageException is caught here. A DbIoException or runtime exception ends
			// rendering before the closing tags are written.
			try
			{
				pe.run(out, ctx);
			}
			catch(WebPageException ex)
			{
				Logger.instance().warning("Page '" + name + "': " + ex.getMessage());
				out.println("<p class=\"error\">" + ex.getMessage() + "</p>");
			}
		}
		out.println("</form>");
		includeFile(out, site.getSouthHtmlFile());
		out.println("</body>");
		out.println("</html>");
		out.flush();
	}

	private void includeFile(PrintWriter out, String fileName)
	{
		if (fileName == null || fileName.length() == 0)
			return;
		// Include files are relative to the site folder. A missing or unreadable file is logged,
		// and the page is rendered without it.
		File f = new File(getWebSite().getSitedefPath(), fileName);
		try (BufferedReader br = new BufferedReader(new FileReader(f)))
		{
			String s;
			while((s = br.readLine()) != null)
				out.println(s);
		}
		catch(IOException ex)
		{
			Logger.instance().warning("Cannot read '" + f.getPath() + "': " + ex);
		}
	}

	/**
	Converts a time string to a date in the site's time zone. Accepted:
	'now' or 'today' followed by an optional offset such as '- 7 days' or
	'- 2 hours 5 minutes', and absolute times such as '05-Mar-2020 14:30',
	'2020-03-05 14:30' or a date alone.
	@param s the time string
	@param isEnd true for the end of a range: a date alone then means the
	end of that day; a blank or bad start string means 24 hours ago, a
	blank or bad end string means now.
	@return the date, never null
	*/
	public static Date convert2Date(String s, boolean isEnd)
	{
		// Uses the site time zone, so 'today' means midnight in that zone.
		Calendar cal = Calendar.getInstance(WebSite.getInstance().getTimeZone(), Locale.US);
		// Keywords and offsets are matched on the lower-cased copy; the absolute formats parse the
		// original s.
		String t = s == null ? "" : s.trim().toLowerCase();
		if (t.startsWith("now") || t.startsWith("today"))
		{
			if (t.startsWith("today"))
			{
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
			}
			// Skips the 3 letters of 'now' or the 5 of 'today'. A word like 'nowadays' leaves
			// unmatched text and ends in the default.
			t = t.substring(t.startsWith("now") ? 3 : 5).trim();
			int sign = 1;
			// One sign applies to every offset: 'now - 2 hours 5 minutes' subtracts both.
			if (t.startsWith("-") || t.startsWith("+"))
			{
				sign = t.startsWith("-") ? -1 : 1;
				t = t.substring(1).trim();
			}
			Matcher m = OFFSET.matcher(t);
			int pos = 0;
			// Each offset must start where the previous one ended, after blanks or commas only.
			// Any other text stops the loop.
			while(m.find() && m.start() == pos)
			{
				int n = sign * Integer.parseInt(m.group(1));
				String u = m.group(2);
				// Units match by prefix and in this order: 'mi' is minutes and 'mo' is months,
				// while a bare 'm' matches no unit.
				int field = u.startsWith("s") ? Calendar.SECOND
					: u.startsWith("mi") ? Calendar.MINUTE
					: u.startsWith("h") ? Calendar.HOUR_OF_DAY
					: u.startsWith("d") ? Calendar.DAY_OF_MONTH
					: u.startsWith("w") ? Calendar.WEEK_OF_YEAR
					: u.startsWith("mo") ? Calendar.MONTH
					: u.startsWith("y") ? Calendar.YEAR : -1;
				if (field == -1)
					break;
				cal.add(field, n);
				pos = m.end();
				while(pos < t.length() && (t.charAt(pos) == ' ' || t.charAt(pos) == ','))
					pos++;
			}
			// Only fully consumed text is accepted. Otherwise the absolute formats are not tried,
			// and the default below is used, e.g. for 'now - 3 fortnights'.
			if (pos >= t.length())
				return cal.getTime();
		}
		else if (t.length() > 0)
		{
			for(int i = 0; i < PARSE_FMTS.length; i++)
			{
				SimpleDateFormat sdf = new SimpleDateFormat(PARSE_FMTS[i], Locale.US);
				sdf.setTimeZone(cal.getTimeZone());
				// Non-lenient parsing rejects '31-Feb-2020' instead of rolling it into March.
				sdf.setLenient(false);
				ParsePosition pp = new ParsePosition(0);
				Date d = sdf.parse(s.trim(), pp);
				// The whole string must be consumed, so '2020-03-05 14:30' is never taken by
				// 'yyyy-MM-dd' with the time dropped.
				if (d == null || pp.getIndex() != s.trim().length())
					continue;
				if (isEnd && i >= NUM_TIME_FMTS)
					d = new Date(d.getTime() + 24 * 3600000L - 1000L);
				return d;
			}
		}
		if (t.length() > 0)
			Logger.instance().warning("Cannot parse time '" + s + "'");
		// Blank or unparsed input: a start gets 24 hours before now, an end gets now.
		cal = Calendar.getInstance();
		if (!isEnd)
			cal.add(Calendar.HOUR_OF_DAY, -24);
		return cal.getTime();
	}

	/**
	@param d the date
	@return date and time as 'dd-MMM-yyyy HH:mm' in the site's time zone
	*/
	public static String formatTime(Date d)
	{
		return format(TIME_FMT, d);
	}

	/**
	@param d the date
	@return the date as 'dd-MMM-yyyy' in the site's time zone
	*/
	public static String formatDate(Date d)
	{
		return format(DATE_FMT, d);
	}

	private static String format(String fmt, Date d)
	{
		// Each call builds its own SimpleDateFormat, so no formatter instance is shared between
		// threads.
		SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.US);
		sdf.setTimeZone(WebSite.getInstance().getTimeZone());
		return sdf.format(d);
	}
}
