package com.pelrifen.analysis.web;

import ilex.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.TimeZone;

/**
A web site read from a 'website' XML file: the settings shared by its pages.
Charts are read from the files '&lt;name&gt;.chart' in the site folder.
*/
public class WebSite
{
	private static WebSite instance = null;

	private String name = null;
	private String css = null;
	private String northHtmlFile = null;
	private String southHtmlFile = null;
	private String background = null;
	private String topPage = null;
	private String tz = null;
	private String htmlTableStyle = null;
	/**
	 * "." is the process's working folder.
	 */
	private String sitedefPath = ".";
	private HashMap<String, ChartSpec> charts = new HashMap<String, ChartSpec>();

	/** Constructor */
	public WebSite()
	{
	}

	/**
	Sets the site used by the pages and charts.
	@param site the site
	*/
	public static void setInstance(WebSite site)
	{
		instance = site;
	}

	/**
	@return the site used by the pages and charts (a default site if none was set).
	*/
	public static WebSite getInstance()
	{
		// A default site, with UTC, no style sheet and folder ".", is created once and kept until
		// setInstance replaces it for all pages.
		if (instance == null)
			instance = new WebSite();
		return instance;
	}

	/** @param name the site name */
	public void setName(String name) { this.name = name; }

	/** @return the site name */
	public String getName() { return name; }

	/** @param css the style sheet URL */
	public void setCss(String css) { this.css = css.trim(); }

	/** @return the style sheet URL, or null */
	public String getCss() { return css; }

	/** @param f HTML file (in the site folder) shown above every page */
	public void setNorthHtmlFile(String f) { northHtmlFile = f.trim(); }

	/** @return HTML file shown above every page, or null */
	public String getNorthHtmlFile() { return northHtmlFile; }

	/** @param f HTML file (in the site folder) shown below every page */
	public void setSouthHtmlFile(String f) { southHtmlFile = f.trim(); }

	/** @return HTML file shown below every page, or null */
	public String getSouthHtmlFile() { return southHtmlFile; }

	/** @param background the default page background (image URL) */
	public void setBackground(String background) { this.background = background.trim(); }

	/** @return the default page background, or null */
	public String getBackground() { return background; }

	/** @param topPage name of the first page of the site */
	public void setTopPage(String topPage) { this.topPage = topPage.trim(); }

	/** @return name of the first page of the site, or null */
	public String getTopPage() { return topPage; }

	/** @param tz the time zone ID for the pages */
	public void setTZ(String tz) { this.tz = tz.trim(); }

	/** @return the time zone ID for the pages, or null if not set */
	public String getTZ() { return tz; }

	/** @return the time zone for the pages (UTC if not set) */
	public TimeZone getTimeZone()
	{
		// TimeZone.getTimeZone returns GMT for an unknown ID, so a misspelt TZ gives GMT without
		// an error.
		return TimeZone.getTimeZone(tz == null ? "UTC" : tz);
	}

	/** @param style CSS class for HTML tables */
	public void setHtmlTableStyle(String style) { htmlTableStyle = style.trim(); }

	/** @return CSS class for HTML tables, or null for the default table */
	public String getHtmlTableStyle() { return htmlTableStyle; }

	/** @param path the folder holding the site, page, chart and include files */
	public void setSitedefPath(String path) { sitedefPath = path; }

	/** @return the folder holding the site, page, chart and include files */
	public String getSitedefPath() { return sitedefPath; }

	/**
	Finds a chart by name, reading '&lt;name&gt;.chart' from the site folder
	the first time.
	@param chartName the chart name
	@return the chart spec, or null if it cannot be read
	*/
	public ChartSpec findChart(String chartName)
	{
		// Charts are cached by name, but read failures are not, so a missing file is re-read and
		// warned on each request.
		ChartSpec cs = charts.get(chartName);
		if (cs != null)
			return cs;
		// The chart name is the file name in the site folder: 'flow' reads
		// '<sitedefPath>/flow.chart'.
		File f = new File(sitedefPath, chartName + ".chart");
		try
		{
			cs = TempestWebXmlIo.readChartSpec(f.getPath());
			charts.put(chartName, cs);
			return cs;
		}
		catch (WebXmlException ex)
		{
			Logger.instance().warning("Cannot read chart '" + chartName + "': " + ex.getMessage());
			return null;
		}
	}
}
