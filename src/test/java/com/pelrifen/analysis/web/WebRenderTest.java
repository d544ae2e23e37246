/*
 * Renders site pages with WebPageMain from a temporary site directory against the test database,
 * and checks the HTML, PNG and XLS files produced. setUp gives the two sites coordinates, writes
 * five hourly series across them and a data type of its own for the flow series, then writes
 * site.xml plus the chart and page definitions that the tests name when calling render. Helpers
 * cut a table out of the HTML by its caption to count rows and header cells, and load the first
 * sheet of a linked spreadsheet. The last two tests call WebPageMain.setRequest and
 * RefineGroupElement on a UserContext directly, and check the properties and refined groups left
 * in it.
 */
package com.pelrifen.analysis.web;

import static org.junit.Assert.*;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.DataFlag;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TestDb;
import com.pelrifen.analysis.tsdb.TsGroup;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
Renders pages through the example host (WebPageMain) with a UserContext on the
test database: two sites on a river group inside a plant group, hourly series
with values 30 minutes, 90 minutes, ... before now.
*/
public class WebRenderTest
{
	/**
	 * Set once in setUp and shared by every test.
	 */
	private static TempestTsdb db;
	private static File siteDir;
	private static String river, plant, groupType, flowCode;
	private static int site1, site2;
	private static DataDescriptor stage1, flow1, stage2;
	/**
	 * Truncated to whole seconds, e.g. 1700000000987 becomes 1700000000000; every inserted
	 * timestamp is derived from it.
	 */
	private static final long now = System.currentTimeMillis() / 1000L * 1000L;

	private static DataDescriptor series(int siteId, String name, String dtCode, String units,
		int flags0) throws Exception
	{
		// The descriptor is written before the inserts so that it has a data id, and its values go
		// into the table that makeDataTableName names for it.
		DataDescriptor dd = new DataDescriptor();
		dd.setSiteId(siteId);
		dd.setDataType(TestDb.dataType(dtCode));
		dd.setTsName(name);
		dd.setIntervalCode("hour");
		dd.setDurationCode("hour");
		dd.setUnitsAbbr(units);
		db.writeDataDescriptor(dd);
		try (PreparedStatement st = db.getConnection().prepareStatement("INSERT INTO "
			+ db.makeDataTableName(dd) + " VALUES(?, ?, ?, ?, 0)"))
		{
			for(int h = 0; h < 10; h++)
			{
				st.setInt(1, dd.getDataId());
				// Row h lies h hours and 30 minutes before now, written as UTC: h = 0 is 0.5 hours
				// old and h = 9 is 9.5 hours old, so a window reaching n hours back holds exactly
				// n rows, for n up to 10.
				st.setTimestamp(2, new Timestamp(now - h * 3600000L - 1800000L),
					Calendar.getInstance(TimeZone.getTimeZone("UTC")));
				// Values rise with age; for site id 27 the newest is 107 and the oldest 116, which
				// is how tests tell ordering apart and recognise site1's numbers.
				st.setDouble(3, 100 + siteId % 10 + h);
				// Only the newest row carries flags0, so stage2's latest value is the only flagged
				// one.
				st.setInt(4, h == 0 ? flags0 : 0);
				st.executeUpdate();
			}
		}
		return dd;
	}

	private static void file(String name, String text) throws Exception
	{
		// Written as UTF-8, replacing any earlier file of that name.
		Files.write(new File(siteDir, name).toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Builds the group in memory only; callers write it.
	 */
	private static TsGroup group(String name, String type) throws Exception
	{
		TsGroup g = new TsGroup();
		g.setGroupName(name);
		g.setGroupType(type);
		return g;
	}

	@BeforeClass
	public static void setUp() throws Exception
	{
		db = TestDb.getDb();
		site1 = TestDb.makeSite(TestDb.unique("W"));
		site2 = TestDb.makeSite(TestDb.unique("W"));
		// A south latitude by its letter, an east longitude in deg-min-sec, then one with no letter.
		try (PreparedStatement st = db.getConnection().prepareStatement(
			"UPDATE Site SET latitude = ?, longitude = ? WHERE id = ?"))
		{
			// Each pair's row is chosen by its longitude: the one ending in E goes to site1, the
			// other to site2.
			for(String[] c : new String[][] { { "45.1S", "10 30 00 E" }, { "45.1", "76 12 00" } })
			{
				st.setString(1, c[0]);
				st.setString(2, c[1]);
				st.setInt(3, c[1].endsWith("E") ? site1 : site2);
				st.executeUpdate();
			}
		}
		// A code of its own, so flow1 is the only series of that type and refining by it leaves
		// exactly that series.
		flowCode = TestDb.unique("Q");
		stage1 = series(site1, "water_level", "HG", "m", 0);
		flow1 = series(site1, "flow", flowCode, "cms", 0);
		series(site1, "air_temp", "TA", "degC", 0);
		series(site1, "battery", "VB", "V", 0);
		// Red-high value limit field plus other bits (reviewed, corrected).
		stage2 = series(site2, "water_level", "HG", "m",
			DataFlag.VWL_RED_HIGH | DataFlag.RL_REVIEWED | DataFlag.DATA_CORRECTED);

		groupType = TestDb.unique("type");
		river = TestDb.unique("River");
		TsGroup r = group(river, groupType);
		r.addSiteId(site1);
		r.addSiteId(site2);
		db.writeTsGroup(r);
		// "A<plant>" is stored before the plant group, so that the unsorted order differs.
		plant = TestDb.unique("Plant");
		db.writeTsGroup(group("A" + plant, groupType));
		TsGroup p = group(plant, groupType);
		p.setDescription("Dam \"A\" plant");
		p.addSubGroupMember(r);
		db.writeTsGroup(p);

		siteDir = Files.createTempDirectory("website").toFile();
		// The UTC zone matches how the values were stored, and the south fragment is what
		// chartsPage finds as SOUTH.
		file("site.xml", "<website name='t'><tz>UTC</tz><south>south.html</south></website>");
		file("south.html", "<p>SOUTH</p>");
		// The tests find each htmltable chart by its title, which appears after the table's
		// caption tag.
		file("plot.chart", "<chart name='plot' type='tsplot'><title>Plot $group</title>"
			+ "<setgroup>" + river + "</setgroup><axis eu='m' position='L' low='90' high='120'/></chart>");
		file("own3h.chart", "<chart name='own3h' type='htmltable'><title>own</title>"
			+ "<timerange starttime='now - 3 hours' endtime='now'/><setgroup>" + river + "</setgroup></chart>");
		file("plain.chart", "<chart name='plain' type='htmltable' sort='descending'><title>plain</title>"
			+ "<setgroup>" + river + "</setgroup></chart>");
		file("xls.chart", "<chart name='xls' type='exceltable'><title>xls</title><setgroup>" + river
			+ "</setgroup></chart>");
		file("gage.chart", "<chart name='gage' type='htmltable' columnizer='opg-sat-gage'><title>gage</title></chart>");
		file("bwa.chart", "<chart name='bwa' type='htmltable' columnizer='opg-batt-wat-air'><title>bwa</title></chart>");
		file("pg.chart", "<chart name='pg' type='exceltable' columnizer='opg-plant-group-sat' sort='descending'><title>pg</title></chart>");
		// plain is referenced twice; the second reference, with perts='true', adds one table per
		// selected series.
		file("charts.page", "<webpage name='charts'><chartref width='500' height='300'>plot</chartref>"
			+ "<chartref>own3h</chartref><chartref>plain</chartref><chartref>xls</chartref>"
			+ "<chartref perts='true'>plain</chartref><p>END</p></webpage>");
		file("persite.page", "<webpage name='persite'><chartref persite='true'>plain</chartref><p>END</p></webpage>");
		file("hg.chart", "<chart name='hg' type='htmltable'><title>hg</title>"
			+ "<refinegroup by='datatype'>HG</refinegroup></chart>");
		// No nosuchchart file exists, so this page checks that an unknown chart reference is
		// skipped.
		file("site.page", "<webpage name='site'><chartref>hg</chartref><chartref>nosuchchart</chartref></webpage>");
		file("reports.page", "<webpage name='reports'><chartref>gage</chartref><chartref>bwa</chartref>"
			+ "<chartref>pg</chartref></webpage>");
		// Combines group, series and site selectors, a data type refinement, a table and a map of
		// the river sites.
		file("groups.page", "<webpage name='groups'><title>G</title><selectgroup type='" + groupType + "'>"
			+ plant + "</selectgroup><selectts parentgroup='" + river + "'/><selectsite parentgroup='"
			+ river + "'/><setgroup>" + river + "</setgroup><refinegroup by='datatype'>HG</refinegroup>"
			+ "<chartref>plain</chartref><googlemap group='" + river + "' plotPage='charts.html'/></webpage>");
		file("cascade.page", "<webpage name='cascade'><selectgroup type='" + groupType + "'/><selectgroup type='"
			+ groupType + "' cascadefrom='" + groupType + "'/><refinegroup by='datatype'>HG</refinegroup></webpage>");
		// Defines a named range, an expanded $start insert, a time selector, a submit button and a
		// context reset.
		file("time.page", "<webpage name='time'><timerange name='r' starttime='now - 2 hours'/>"
			+ "<insert expand='true'>From $start</insert><selecttime><timerange name='day' starttime='now - 1 day'"
			+ " endtime='now'/></selecttime><submit buttonText='Go'>charts.html</submit><clearcontext/></webpage>");
	}

	private static String render(String page, File out, String... parms) throws Exception
	{
		// Each render gets a fresh UserContext whose tmp folder lies under out, so images and
		// spreadsheets linked as tmp/... can be opened from out.
		UserContext ctx = new UserContext(db, new File(out, "tmp"));
		// parms are name=value strings, the same form setRequest takes.
		File html = WebPageMain.renderPage(siteDir, page, ctx, parms, out);
		return new String(Files.readAllBytes(html.toPath()), "UTF-8");
	}

	private static String table(String html, String caption)
	{
		// Keeps the text from the caption to the first closing table tag after it; if the caption
		// is missing, indexOf gives -1 and substring throws.
		String t = html.substring(html.indexOf("<caption>" + caption));
		return t.substring(0, t.indexOf("</table>"));
	}

	private static int rows(String html, String caption)
	{
		// Splitting on "<tr" gives one piece before the first row plus one per row; subtracting 2
		// also drops the header, so a header and 3 data rows give 5 pieces and a count of 3.
		return table(html, caption).split("<tr").length - 2;
	}

	private static int cols(String html, String caption)
	{
		// Counts header cells written exactly as "<th>"; a time column and two series give 4
		// pieces and a count of 3.
		return table(html, caption).split("<th>").length - 1;
	}

	private static HSSFSheet sheet(File out, String html) throws Exception
	{
		// Loads the first tmp/table*.xls link found; the stream is closed once HSSFWorkbook has
		// read it.
		Matcher m = Pattern.compile("href=\"tmp/(table[^\"]*\\.xls)\"").matcher(html);
		assertTrue(m.find());
		try (FileInputStream in = new FileInputStream(new File(out, "tmp/" + m.group(1))))
		{
			return new HSSFWorkbook(in).getSheetAt(0);
		}
	}

	@Test
	public void chartsPage() throws Exception
	{
		File out = Files.createTempDirectory("webout").toFile();
		String html = render("charts", out);
		// tsplot: a PNG of the requested size
		Matcher m = Pattern.compile("<img src=\"tmp/(chart[^\"]*\\.png)\" width=\"500\" height=\"300\"").matcher(html);
		assertTrue(html, m.find());
		BufferedImage img = ImageIO.read(new File(out, "tmp/" + m.group(1)));
		assertEquals(500, img.getWidth());
		assertEquals(300, img.getHeight());
		// The chart's own range applies to it only; the next chart has the default 24 hours,
		// newest first (sort='descending').
		assertEquals(3, rows(html, "own"));
		assertEquals(10, rows(html, "plain"));
		String plain = table(html, "plain");
		// Descending order puts site1's newest, lowest value before its oldest, highest one.
		assertTrue(plain.indexOf(">" + (100 + site1 % 10) + ".000<") < plain.indexOf(">" + (109 + site1 % 10) + ".000<"));
		// exceltable: every column of every row
		HSSFSheet sheet = sheet(out, html);
		// getLastRowNum is zero-based, so 10 means a header plus ten data rows; the six cells are
		// the time and the five series of the river sites.
		assertEquals(10, sheet.getLastRowNum());
		assertEquals(6, sheet.getRow(0).getLastCellNum());
		// Without a sort attribute the sheet starts with site1's oldest value, its highest.
		assertEquals("" + (109 + site1 % 10) + ".000", sheet.getRow(1).getCell(1).getStringCellValue());
		// per-series chart without selected series: warning only, rest of the page rendered
		assertTrue(html.contains("END") && html.contains("SOUTH"));
	}

	@Test
	public void userChoicesOverrideChartRanges() throws Exception
	{
		File out = Files.createTempDirectory("webout").toFile();
		// The 5-hour range gives 5 rows in both tables, and cal_start is ignored because timeRadio
		// is not calendar.
		String html = render("charts", out, "timeRangeSelect=now - 5 hours__now", "cal_start=01-Jan-2020 00:00",
			"dataId=" + stage1.getDataId(), "dataId=" + stage2.getDataId());
		assertEquals(5, rows(html, "own"));
		assertEquals(5, rows(html, "plain"));
		// The two selected series plus the time column.
		assertEquals(3, cols(html, "plain"));
		// per-series: one more table for each selected series
		assertEquals(3, html.split("<caption>plain").length - 1);

		// With timeRadio=calendar, a calendar start two hours back overrides the range, leaving
		// the rows 0.5 and 1.5 hours old.
		html = render("charts", out, "timeRadio=calendar", "timeRangeSelect=now - 5 hours__now",
			"cal_start=" + WebPage.formatTime(new java.util.Date(System.currentTimeMillis() - 2 * 3600000L)));
		assertEquals(2, rows(html, "own"));
	}

	@Test
	public void selectedSiteRefinedByChartAndUnknownChartSkipped() throws Exception
	{
		String html = render("site", Files.createTempDirectory("webout").toFile(), "siteId=" + site2);
		// At site2 only the stage series has type HG, giving one series plus time; the missing
		// chart does not stop the page.
		assertEquals(2, cols(html, "hg"));
		assertEquals(10, rows(html, "hg"));
	}

	@Test
	public void badDataIdSkippedInPerSeriesCharts() throws Exception
	{
		String html = render("charts", Files.createTempDirectory("webout").toFile(), "dataId=abc",
			"dataId=" + stage1.getDataId());
		// the list's table, then one per-series table for the good id
		assertEquals(2, html.split("<caption>plain").length - 1);
		assertTrue(html.contains("END"));
	}

	@Test
	public void badDataIdDropsPerSiteChart() throws Exception
	{
		String html = render("persite", Files.createTempDirectory("webout").toFile(), "dataId=abc",
			"dataId=" + stage1.getDataId());
		// With a bad id in the request the per-site chart is dropped entirely, while the rest of
		// the page still renders.
		assertFalse(html.contains("<caption>plain"));
		assertTrue(html.contains("END"));
	}

	@Test
	public void reportsPage() throws Exception
	{
		File out = Files.createTempDirectory("webout").toFile();
		// Group choices are passed as selgrp:type=name parameters.
		String html = render("reports", out, "selgrp:plant group=" + plant, "selgrp:river system=" + river);
		// 20 rows come from ten values in each of two series; site1's value appears with three
		// decimals in one table and two in another.
		assertEquals(20, rows(html, "gage"));
		assertTrue(html.contains(">" + (100 + site1 % 10) + ".000<") && html.contains(">" + (100 + site1 % 10) + ".00<"));
		assertEquals(10, rows(html, "bwa"));
		HSSFSheet sheet = sheet(out, html);
		assertEquals(10, sheet.getLastRowNum());
		assertEquals(4, sheet.getRow(0).getLastCellNum());
		// sort='descending' reaches the style's own columnizer: newest (lowest value) first
		assertTrue(Double.parseDouble(sheet.getRow(1).getCell(1).getStringCellValue())
			< Double.parseDouble(sheet.getRow(10).getCell(1).getStringCellValue()));
	}

	@Test
	public void groupsAndMapPage() throws Exception
	{
		String html = render("groups", Files.createTempDirectory("webout").toFile());
		// Default group counted in the sorted list ('A...' first)
		assertTrue(html, html.contains("var groupTopDefIdx=1;"));
		// The group list is sorted by name, which is why the default plant group sits at index 1.
		assertTrue(html.indexOf("nm: \"A" + plant) < html.indexOf("nm: \"" + plant));
		// Quotes inside the description are escaped with backslashes in the generated script.
		assertTrue(html.contains("dsc: \"Dam \\\"A\\\" plant\""));
		assertTrue(html.contains("name=\"dataId\" value=\"" + flow1.getDataId() + "\""));
		assertTrue(html.contains("name=\"siteId\" value=\"" + site2 + "\""));
		// refined by data type: the table holds the two stage series only
		assertEquals(3, cols(html, "plain"));
		assertTrue(html.contains("setGroupByValue(\"" + river + "_refined\")"));
		// map: hemisphere letters give the sign, and a deg-min-sec longitude without one is west
		assertTrue(html.contains("point_" + site1 + "= new GLatLng(-45.1,10.5);"));
		assertTrue(html.contains("point_" + site2 + "= new GLatLng(45.1,-76.2);"));
		// the flagged latest value makes its site red, the other stays green
		assertTrue(html.contains("createMarker(point_" + site2 + ",") );
		// The marker's last argument is 2 for site2, whose latest value is flagged, and 0 for
		// site1.
		assertTrue(Pattern.compile("createMarker\\(point_" + site2 + ",[^\\n]*, 2\\)\\);").matcher(html).find());
		assertTrue(Pattern.compile("createMarker\\(point_" + site1 + ",[^\\n]*, 0\\)\\);").matcher(html).find());
	}

	@Test
	public void cascadingSelectsKeepTheSelectedGroup() throws Exception
	{
		String html = render("cascade", Files.createTempDirectory("webout").toFile(),
			"selgrp:" + groupType + "=" + plant);
		// The cascaded select keeps the plant chosen in the request, so the refined group is named
		// after it.
		assertTrue(html, html.contains("setGroupByValue(\"" + plant + "_refined\")"));
	}

	@Test
	public void timePageAndRequestFields() throws Exception
	{
		String html = render("time", Files.createTempDirectory("webout").toFile());
		// The page's named range is passed on as a hidden setStartTime field, and $start is
		// expanded to a formatted time.
		assertTrue(html.contains("<input type=\"hidden\" name=\"setStartTime\" value=\"now - 2 hours\"/>"));
		assertTrue(Pattern.compile("From \\d\\d-\\w{3}-\\d{4} \\d\\d:\\d\\d").matcher(html).find());
		assertTrue(html.contains("<option value=\"now - 1 day__now\">day</option>"));
		// Equal piece counts on both splits mean every table tag is closed.
		assertEquals(html.split("<table>").length, html.split("</table>").length);
		assertTrue(html.contains("gotoPage('charts.html')"));

		UserContext ctx = new UserContext(db, siteDir);
		// setRequest maps setStartTime to timestart and selgrp:type to group:type; siteId builds a
		// group named selected-sites holding that site's series, here stage2 alone.
		WebPageMain.setRequest(ctx, new String[] { "setStartTime=now - 1 day", "siteId=" + site2,
			"selgrp:" + groupType + "=" + plant });
		assertEquals("now - 1 day", ctx.getProperty("timestart"));
		assertEquals(plant, ctx.getProperty("group:" + groupType));
		assertEquals("selected-sites", ctx.getProperty("group"));
		assertEquals(stage2.getDataId(), ctx.getGroup("selected-sites").getDataDescriptorList().get(0).getDataId());
	}

	@Test
	public void refineUnknownGroupKeepsItsFilters() throws Exception
	{
		UserContext ctx = new UserContext(db, siteDir);
		// The base group name matches no group.
		ctx.setProperty("group", "no such group");
		RefineGroupElement rge = new RefineGroupElement();
		rge.setBy("datatype");
		rge.setValue(flowCode);
		rge.run(new PrintWriter(new StringWriter()), ctx);
		// With no known base the refined group is named "_refined", with nothing before the
		// suffix, and holds only the flow series.
		assertEquals("_refined", ctx.getProperty("group"));
		assertEquals(1, ctx.getGroup("_refined").getDataDescriptorList().size());
		assertEquals(flow1.getDataId(), ctx.getGroup("_refined").getDataDescriptorList().get(0).getDataId());

		// Refining the refined group again narrows it further (by interval here: none left).
		rge.setBy("interval");
		rge.setValue("day");
		// Refining again starts from _refined; every series is hourly, so filtering by day leaves
		// none.
		rge.run(new PrintWriter(new StringWriter()), ctx);
		assertEquals(0, ctx.getGroup("_refined").getDataDescriptorList().size());
	}
}
