/*
 * Reads page, site and chart XML from temporary files. Page elements must come back in document
 * order, with loose markup and text turned into Insert elements. Malformed XML, a wrong root or a
 * page without a name must throw WebXmlException. A site's time zone and table style must load,
 * and charts are found by name in the sitedef folder and cached.
 */
package com.pelrifen.analysis.web;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

public class TempestWebXmlIoTest
{
	private static File write(String name, String xml) throws Exception
	{
		File f = new File(Files.createTempDirectory("webxml").toFile(), name);
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void readsPageElementsInOrder() throws Exception
	{
		WebSite.setInstance(new WebSite());
		// The leading <p>hello</p> and the trailing "tail" text are expected to become the first
		// and last Insert elements. Every other tag maps to its own element type.
		File f = write("p.page", "<webpage name='p'><title>T</title>"
			+ "<p>hello</p><timerange name='r' starttime='now - 1 day'/><selecttime><calendar/></selecttime>"
			+ "<setgroup>G</setgroup><selectgroup type='basin'>B</selectgroup><selectsite parentgroup='G'/>"
			+ "<selectts parentgroup='G'/><refinegroup by='datatype'>HG</refinegroup><chartref perts='true'>c</chartref>"
			+ "<googlemap lat='45'/><clearcontext/><submit>next.html</submit>tail</webpage>");
		WebPage page = TempestWebXmlIo.readWebPageFile(f.getPath());
		assertEquals("p", page.getName());
		assertEquals("T", page.getTitle());
		StringBuilder kinds = new StringBuilder();
		// Each element's simple class name, with "Element" removed, is joined with spaces. That
		// gives one string to compare against the expected order.
		for(PageElement pe : page.getElements())
			kinds.append(pe.getClass().getSimpleName().replace("Element", "")).append(' ');
		assertEquals("Insert TimeRange SelectTime SetGroup SelectGroup SelectSite SelectTs RefineGroup"
			+ " ChartRef GoogleMap ClearCtx Submit Insert ", kinds.toString());
	}

	@Test
	public void badXmlAndWrongRootThrow() throws Exception
	{
		// The three cases are an unclosed title, a website root where a webpage is expected, and a
		// webpage with no name attribute. Each must raise WebXmlException.
		for(String xml : new String[] { "<webpage name='x'><title></webpage>", "<website name='x'/>",
			"<webpage/>" })
		{
			try
			{
				TempestWebXmlIo.readWebPageFile(write("x.page", xml).getPath());
				fail("no exception for " + xml);
			}
			catch(WebXmlException ex) {}
		}
	}

	@Test
	public void readsSiteAndCharts() throws Exception
	{
		File f = write("site.xml", "<website name='s'><tz>America/Toronto</tz><htmlTableStyle>t</htmlTableStyle></website>");
		WebSite site = TempestWebXmlIo.readWebSiteFile(f.getPath());
		assertEquals("America/Toronto", site.getTimeZone().getID());
		assertEquals("t", site.getHtmlTableStyle());
		// A site with no tz setting defaults to UTC.
		assertEquals("UTC", new WebSite().getTimeZone().getID());

		// The second axis has a non-numeric low value "x", and only one axis is expected back, so
		// that axis must be dropped. The chart file goes next to site.xml.
		Files.write(new File(f.getParentFile(), "c.chart").toPath(), ("<chart name='c' type='htmltable' sort='descending'"
			+ " columnizer='site-sensor'><title>X</title><timerange starttime='now - 2 days'/>"
			+ "<refinegroup by='interval'>hour</refinegroup><axis eu='m' position='R' low='1' high='2'/>"
			+ "<axis eu='m' low='x' high='2'/></chart>").getBytes());
		// Pointing the sitedef path at the folder that holds c.chart lets findChart load the chart
		// from there.
		site.setSitedefPath(f.getParent());
		ChartSpec cs = site.findChart("c");
		assertEquals('D', cs.getSortOrder());
		assertEquals("site-sensor", cs.getColumnizer());
		assertEquals("now - 2 days", cs.getTimeRange().getStartTime());
		ArrayList<ChartAxis> axes = cs.getPredefinedAxes();
		assertEquals(1, axes.size());
		assertEquals('R', axes.get(0).getPosition());
		// The same object is returned the second time, so a loaded chart is kept rather than read
		// again.
		assertSame(cs, site.findChart("c"));
		assertNull(site.findChart("missing"));
	}
}
