/*
 * Builds a Google Maps fragment that shows one colored marker per site. The sites come from the
 * data descriptors of the configured group, or from every descriptor the database lists when no
 * group is set. htmlHeader does the work: it fetches each descriptor's most recent value and
 * collects, per site id, popup HTML, the worst severity color and a comma-separated list of data
 * IDs. It then emits a script that defines showMap() and places a marker at each site whose
 * coordinates parse. run only writes the map div and an inline call to showMap(), so htmlHeader's
 * script must reach the page before run's output.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.DataFlag;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsGroup;

import decodes.db.Site;
import decodes.tsdb.DbIoException;

import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GoogleMapElement extends PageElement
{

	/**
	 * Map center in decimal degrees and the starting zoom, written into the generated
	 * map.setCenter call. Width and height give the map div's size in pixels.
	 */
	private double  lat=30;
	private double  lon=-85;
	private int     zoom=8;
	private int     height = 600;
	private int     width = 600;
	/**
	 * When this is null, htmlHeader reads the context's "group" property and stores it here, so
	 * the first value found stays for later calls on this instance.
	 */
	private String  group=null;
	/**
	 * The key is appended unescaped to the maps script URL. plotPage, when set, adds a One Week
	 * Plot link to every popup.
	 */
	private String  apiKey=null;
	private String  plotPage=null;
	/**
	 * Shared scratch flag between htmlHeader and degMinSec. htmlHeader sets it true before each
	 * degrees-minutes-seconds longitude parse, and degMinSec clears it when an 'E' follows the
	 * seconds.
	 */
	private boolean westLongitude=true;
    /**
     * Formats only the start time of the plot link, in the web site's time zone, which the
     * constructor sets.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");


    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms. The plot link starts this far before the current
     * time.
     */
    public static final long WEEK = 7 * 24 * 60 * 60 * 1000L;


	public GoogleMapElement()
	{
		super();
        sdf.setTimeZone(WebSite.getInstance().getTimeZone());
	}

	@Override
	public void htmlHeader(PrintWriter writer, UserContext ctx)
		throws DbIoException, WebPageException
	{
		if (group == null)
			group = ctx.getProperty("group");
System.out.println("GoogleMapElement Group = " + group);
		ArrayList<DataDescriptor> dds=null;
		if (group == null)
		{
			TempestTsdb tsdb = ctx.getTsdb();
			dds = tsdb.listDataDescriptors(true);
		}
		else
		{
			TsGroup tsGroup = ctx.getGroup(group);
			dds = tsGroup.getDataDescriptorList();
System.out.println("GoogleMapElement Group desc in else= " + tsGroup.getDescription() + " dds size = " + dds.size());

		}
		// siteList keeps sites in first-seen order, which is the order the markers are written in.
		// The three maps are keyed by site id and hold the popup HTML, the worst color so far
		// (seeded at 0) and the data ID list.
		ArrayList<Site> siteList = new ArrayList<Site>();
		HashMap<Integer,StringBuilder> siteHash = new HashMap<Integer,StringBuilder>();
		HashMap<Integer,Integer> siteColorHash = new HashMap<Integer,Integer>();
		HashMap<Integer,String> siteDataIdHash = new HashMap<Integer,String>();
		// Popup timestamps use "ddMMMyyyy HH:mm", while the plot link uses sdf's "dd-MMM-yyyy
		// HH:mm".
		SimpleDateFormat psdf = new SimpleDateFormat("ddMMMyyyy HH:mm");
		psdf.setTimeZone(WebSite.getInstance().getTimeZone());
		// Two decimals with no grouping, e.g. 12.3456 prints as 12.35 and 1234.5 prints as
		// 1234.50.
		DecimalFormat df = new DecimalFormat("###0.00");

		for(DataDescriptor dd : dds)
		{
			// Descriptors that are null or have no site are dropped before anything is recorded.
			if (dd == null)
				continue;
			Site site = dd.getSite();
			if (site == null)
				continue;
			int siteId = site.getId();
			String tsName = dd.getTsName();
System.out.println("GoogleMapElement site id = " + siteId +", tsname=" + tsName);
			Integer iSiteId = new Integer(siteId);
			StringBuilder buf = siteHash.get(iSiteId);
			int oldTvColor = 0;
			// The first descriptor of a site writes the popup header, registers the site and seeds
			// its color and ID list. Later descriptors of the same site read the color stored so
			// far.
			if (buf == null)
			{
System.out.println("GoogleMapElement Creating buffer for site id = " + siteId);
				String siteName = site.getDisplayName();
					buf =
					new StringBuilder(
						"<b>Site:</b> " + htmlText(siteName) + "<BR>"
						+ htmlText(site.getBriefDescription()));
				siteHash.put(iSiteId, buf);
				siteList.add(site);
				siteColorHash.put(iSiteId, new Integer(0));
				siteDataIdHash.put(iSiteId, "");
			}
			else
				oldTvColor = siteColorHash.get(siteId).intValue();

			// Fetch most recent value for this data ID.
System.out.println("GoogleMapElement fetching most recent value.");
			// With no recent value, the descriptor adds nothing to the popup, color or ID list.
			// Its site still gets a marker showing just the header.
			TimedVariable tv = ctx.getMostRecentValue(dd);
			if (tv != null)
			{
System.out.println("GoogleMapElement done: " + tv.toString());
				// getSeverityColor takes one flag field at a time: the worst field wins.
				int f = tv.getFlags();
				// For example, a value field that maps to 1 and a rate-of-change field that maps
				// to 2 give tvColor 2.
				int tvColor = Math.max(DataFlag.getSeverityColor(f & DataFlag.VALUE_COLOR_MASK),
					Math.max(DataFlag.getSeverityColor(f & DataFlag.ROC_WARNING_MASK),
						DataFlag.getSeverityColor(f & DataFlag.CL_WARNING_MASK)));
				// Only a higher color replaces the stored one, so a site keeps the worst color
				// across all its descriptors.
				if (tvColor > oldTvColor)
					siteColorHash.put(new Integer(siteId), new Integer(tvColor));
				buf.append("<BR>");
				// Color 2 opens a red FONT tag and 1 opens a dark-yellow one. The closing tag
				// further down is added whenever the color is above 0.
				if (tvColor == 2) buf.append("<FONT COLOR='Red'>");
				else if (tvColor == 1) buf.append("<FONT COLOR='#CC9900'>");

				buf.append("<b>" + htmlText(tsName) + ":</b>");
				// Add a formatted version of the value here:
				String value = "";
				// Values that cannot convert to a double are shown in their string form.
				try
				{ value = df.format(tv.getDoubleValue()); }
				catch (NoConversionException e)
				{	value = tv.getStringValue(); }
				Date time = tv.getTime();
				buf.append(" " + htmlText(value) + " "
					+ htmlText(String.valueOf(dd.getUnitsAbbr())) + "  " + psdf.format(time));

				if (tvColor > 0) buf.append("</FONT>");

				// Builds the ID list one descriptor at a time, e.g. "" becomes "17" and then
				// "17,42". The plot link's dataIds parameter uses this list.
				String s = siteDataIdHash.get(iSiteId);
				if (s.length() > 0)
					s = s + "," + dd.getDataId();
				else
					s = "" + dd.getDataId();
				siteDataIdHash.put(iSiteId, s);
			}
		}

		// Loads the version 2 maps script with the configured key and opens showMap(). That
		// function centers the map and adds the small zoom and map-type controls.
		writer.println("\n");
		writer.append(
			"	<script src=\"http://maps.google.com/maps?file=api&amp;v=2&amp;key="
				+ apiKey + "\"");
		writer.append("\n");
		writer.append("	type=\"text/javascript\"></script>");
		writer.append("\n");
		writer.append("	<script type=\"text/javascript\">");
		writer.append("\n");

		writer.append("	function showMap() {");
		writer.append("\n");
		writer.append("		if (GBrowserIsCompatible()) {");
		writer.append("\n");
		writer.append(
				"    	var map = new GMap2(document.getElementById(\"map\"));");
			writer.append("\n");
		writer.append("		map.setCenter(new GLatLng("+lat+","+lon+"), "+zoom+");");
		writer.append("\n");
		writer.append("		map.addControl(new GSmallMapControl());");
		writer.append("\n");
		writer.append("		map.addControl(new GMapTypeControl());");

		writer.append("\n");
		// All marker icons copy these size, anchor and shadow settings. createMarker only swaps in
		// the image.
		writer.append("		var baseIcon = new GIcon();");
		writer.append("\n");
		writer.append("		baseIcon.shadow = \"http://www.google.com/mapfiles/shadow50.png\";");
		writer.append("\n");
		writer.append("		baseIcon.iconSize = new GSize(10, 17);");
		writer.append("\n");
		writer.append("		baseIcon.shadowSize = new GSize(17, 17);");
		writer.append("\n");
		writer.append("		baseIcon.iconAnchor = new GPoint(9, 9);");
		writer.append("\n");
		writer.append("		baseIcon.infoWindowAnchor = new GPoint(9, 2);");
		writer.append("\n");
		writer.append("		baseIcon.infoShadowAnchor = new GPoint(18, 25);");
		writer.append("\n\n");

		writer.append("		var greenIcon = 'http://gmaps-samples.googlecode.com/svn/trunk/markers/green/blank.png';\n");
		writer.append("		var orangeIcon = 'http://gmaps-samples.googlecode.com/svn/trunk/markers/orange/blank.png';\n");
		writer.append("		var redIcon = 'http://gmaps-samples.googlecode.com/svn/trunk/markers/red/blank.png';\n");

		// The generated createMarker picks the red, orange or green image from col and opens the
		// popup HTML on a click.
		writer.append("		function createMarker(point, index, data, col)\n");
		writer.append("		{ var myIcon = new GIcon(baseIcon);\n");

		writer.append("       if (col == 2) myIcon.image = redIcon;\n");
		writer.append("       else if (col == 1) myIcon.image = orangeIcon;\n");
		writer.append("		  else myIcon.image = greenIcon;\n");
		writer.append("		  markerOptions = { icon:myIcon };\n");
		writer.append("		  var marker = new GMarker(point, markerOptions);\n");
		writer.append("		  GEvent.addListener(marker, \"click\", \n");
		writer.append("		    function()\n");
		writer.append("		    { marker.openInfoWindowHtml(data);\n");
		writer.append("		    });\n");
		writer.append("		  return marker;\n");
		writer.append("		}\n");

		// index advances only for markers actually written, so skipped sites leave no gaps.
		int index = 0;
		for (Site site : siteList)
		{
			// A site with a missing or empty coordinate gets no marker.
			if (site.latitude == null || site.latitude.equals("") ||
			    site.longitude == null || site.longitude.equals(""))
				continue;
			double dlat, dlon;
			try
			{
				// Strip trailing non-numeric characters; a trailing S (or W for the longitude)
				// hemisphere letter makes the value negative.
				String s = site.latitude;
				// For example, "30.5S" backs up to '5', parses 30.5 and becomes -30.5. "-30.5S"
				// stays -30.5 because only positive values flip. Text such as "30 15 20" fails the
				// parse and goes on to degMinSec.
				int n = s.length()-1;
				while(n > 0 && !Character.isDigit(s.charAt(n)) && s.charAt(n) != '.')
					n--;
				dlat = Double.parseDouble(s.substring(0,n+1));
				if (s.substring(n+1).toUpperCase().indexOf('S') >= 0 && dlat > 0.)
					dlat = -dlat;
			}
			catch(NumberFormatException ex)
			{
				// try deg-min-sec
				try { dlat = degMinSec(site.latitude); }
				catch(NumberFormatException ex2)
				{
					// A latitude that fails both formats is logged, and that site is skipped.
					System.out.println("GoogleMap: Bad latitude format '"
						+ site.latitude + "' in site "
						+ site.getDisplayName()
						+ " -- skipped.");
					continue;
				}
			}
			try
			{
				String s = site.longitude;
				int n = s.length()-1;
				while(n > 0 && !Character.isDigit(s.charAt(n)) && s.charAt(n) != '.')
					n--;
				// "85.2W" gives -85.2, while a value with no W, such as "85.2", stays positive.
				dlon = Double.parseDouble(s.substring(0,n+1));
				if (s.substring(n+1).toUpperCase().indexOf('W') >= 0 && dlon > 0.)
					dlon = -dlon;
			}
			catch(NumberFormatException ex)
			{
				// try deg-min-sec
				try
				{
					// Resetting here stops an 'E' from an earlier site carrying over.
					// Degrees-minutes-seconds longitudes count as west unless degMinSec finds an
					// 'E', e.g. "85 30 0" gives -85.5.
					westLongitude = true;
					dlon = degMinSec(site.longitude);
					if (westLongitude && dlon > 0.)
						dlon = -dlon;
				}
				catch(NumberFormatException ex2)
				{
					System.out.println("GoogleMap: Bad longitude format '"
						+ site.longitude + "' in site "
						+ site.getDisplayName()
						+ " -- skipped.");
					continue;
				}
			}

			int siteId = site.getId();
			StringBuilder buffer = siteHash.get(new Integer(siteId));
			if (buffer != null)
			{
				// Each marker gets a JavaScript variable named after its site id, e.g. point_12.
				writer.append(
					"		var point_" + siteId + "= new GLatLng(" + dlat + "," + dlon + ");\n");
				int color = siteColorHash.get(new Integer(siteId)).intValue();

				String popupText = buffer.toString();
				// The link looks like plotPage?dataIds=17,42&timestart=<a week ago>&timeend=now,
				// with the start time formatted by sdf.
				if (plotPage != null)
					popupText = popupText + "<BR><a href='" + plotPage
					+ "?dataIds=" + siteDataIdHash.get(new Integer(siteId))
					+ "&timestart=" + sdf.format(new Date(System.currentTimeMillis()-WEEK))
					+ "&timeend=now'>One Week Plot</a>";
				// popupText goes inside a double-quoted JavaScript string, so jsString escapes it.
				// Site names, descriptions, series names and values were escaped with htmlText
				// when the popup was built.
				writer.append(
					"		map.addOverlay(createMarker(point_" + siteId + ","
						+ index
						+ ",\""
						+ jsString(popupText) + "\""
						+ ", " + color + "));\n");
				index++;
			}
		}
		// Closes the GBrowserIsCompatible block, then the showMap function.
		writer.append("	}");
		writer.append("\n");
		writer.append("}");
		writer.append("\n");
		writer.append("	</script>");
		writer.append("\n");
	}

	/**
	 * The div id "map" must match the element that the generated showMap looks up.
	 */
	@Override
	public void run(PrintWriter writer, UserContext ctx)
		throws DbIoException
	{
		writer.println("");
		writer.println(
			"	<div id=\"map\" style=\"width: "+ width + "px; height: "+ height + "px\">");
		writer.println("  <script type=\"text/javascript\">showMap();</script>");
		writer.println("</div>");
		writer.println("");
	}

	public double getLat()
	{
		return lat;
	}

	public double getLon()
	{
		return lon;
	}

	public int getZoom()
	{
		return zoom;
	}

	public int getHeight()
	{
		return height;
	}

	public int getWidth()
	{
		return width;
	}

	public String getGroup()
	{
		return group;
	}

	public void setLat(double x)
	{
		lat = x;
	}
	public void setLon(double x)
	{
		lon = x;
	}
	public void setZoom(int x)
	{
		zoom = x;
	}
	public void setHeight(int x)
	{
		height = x;
	}
	public void setWidth(int x)
	{
		width = x;
	}
	public void setGroup(String x)
	{
		group = x;
	}
	public void setApiKey(String x)
	{
		apiKey=x;
	}
	public void setPlotPage(String x)
	{
		plotPage=x;
	}

	public String getCtrlName()
	{
		return "GoogleMap";
	}

	/**
	 * Escapes the five HTML-special characters, e.g. a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. A
	 * null input returns null.
	 */
	static String htmlText(String s)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	static String jsString(String s)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003C"); break;
			case '>': sb.append("\\u003E"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the first three runs of digits as degrees, minutes and seconds and returns deg +
	 * min/60 + sec/3600, e.g. "30 15 36N" gives 30 + 0.25 + 0.01 = 30.26. Any other characters, a
	 * minus sign or decimal point included, only separate the runs, so the result is never
	 * negative. Fewer than three runs throw NumberFormatException.
	 */
	private double degMinSec(String dms)
		throws NumberFormatException
	{
		int nstart=0, nend=0;
		while (nstart < dms.length() && !Character.isDigit(dms.charAt(nstart)))
			nstart++;
		if (nstart == dms.length())
			throw new NumberFormatException("No degrees");
		// The character at nstart is known to be a digit, so the scan for the end of the run
		// starts one past it.
		nend = nstart + 1;
		while (nend < dms.length() && Character.isDigit(dms.charAt(nend)))
			nend++;
		int deg = Integer.parseInt(dms.substring(nstart, nend));

		nstart = nend;
		while (nstart < dms.length() && !Character.isDigit(dms.charAt(nstart)))
			nstart++;
		if (nstart == dms.length())
			throw new NumberFormatException("No minutes");
		nend = nstart + 1;
		while (nend < dms.length() && Character.isDigit(dms.charAt(nend)))
			nend++;
		int min = Integer.parseInt(dms.substring(nstart, nend));

		nstart = nend;
		while (nstart < dms.length() && !Character.isDigit(dms.charAt(nstart)))
			nstart++;
		if (nstart == dms.length())
			throw new NumberFormatException("No seconds");
		nend = nstart + 1;
		while (nend < dms.length() && Character.isDigit(dms.charAt(nend)))
			nend++;
		int sec = Integer.parseInt(dms.substring(nstart, nend));

		// An 'E' after the seconds marks an east longitude.
		while (nend < dms.length())
		{
			// Only an uppercase 'E' counts, and the scan stops at the first one.
			if (dms.charAt(nend) == 'E')
			{
				westLongitude = false;
				break;
			}
			else
				nend++;
		}

		return deg + (double)min/60. + (double)sec/3600.;
	}

}
