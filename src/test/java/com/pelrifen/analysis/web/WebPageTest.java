/*
 * Before each test, installs a site in UTC and then checks how WebPage parses time strings.
 * Covered cases are relative strings ("now", "today", offsets), absolute strings with formatting
 * in the site zone, and the end-of-day flag. A final check is that TsPlotParms falls back to the
 * last day when its times cannot be parsed.
 */
package com.pelrifen.analysis.web;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

/** Time strings accepted by the pages (WebPage.convert2Date and friends). */
public class WebPageTest
{
	@Before
	public void setUp()
	{
		WebSite site = new WebSite();
		site.setTZ("UTC");
		WebSite.setInstance(site);
	}

	private static long ago(Date d)
	{
		// The result is positive for past dates. The checks allow 5000 ms for the time the test
		// takes to run.
		return System.currentTimeMillis() - d.getTime();
	}

	@Test
	public void relativeTimes()
	{
		assertTrue(Math.abs(ago(WebPage.convert2Date("now", true))) < 5000L);
		assertTrue(Math.abs(ago(WebPage.convert2Date("now - 7 days", false)) - 7 * 86400000L) < 5000L);
		// 2 hours 5 minutes is 7,200,000 + 300,000 = 7,500,000 ms. The string also shows that
		// upper case and a missing space around the minus sign are accepted.
		assertTrue(Math.abs(ago(WebPage.convert2Date("NOW-2 hours 5 minutes", false)) - 7500000L) < 5000L);
		assertTrue(WebPage.convert2Date("now + 1 day", true).after(new Date()));
		// In UTC, "today" is midnight, so its epoch milliseconds divide evenly by 86,400,000.
		assertEquals(0L, WebPage.convert2Date("today", false).getTime() % 86400000L);
	}

	@Test
	public void absoluteTimesRoundTripInSiteZone()
	{
		Date d = WebPage.convert2Date("05-Mar-2020 14:30", false);
		assertEquals("05-Mar-2020 14:30", WebPage.formatTime(d));
		assertEquals("05-Mar-2020", WebPage.formatDate(d));
		assertEquals(d, WebPage.convert2Date("2020-03-05 14:30", false));
		WebSite.getInstance().setTZ("America/Toronto");
		// On 5 March 2020, Toronto was on standard time at UTC−5. The same wall-clock time
		// therefore lies exactly five hours later in UTC.
		assertEquals(d.getTime() + 5 * 3600000L, WebPage.convert2Date("05-Mar-2020 14:30", false).getTime());
	}

	@Test
	public void dateAloneEndsAtEndOfDay()
	{
		assertEquals("05-Mar-2020 00:00", WebPage.formatTime(WebPage.convert2Date("05-Mar-2020", false)));
		// With a date alone, false gives the start of the day and true gives 23:59 of that day.
		assertEquals("05-Mar-2020 23:59", WebPage.formatTime(WebPage.convert2Date("2020-03-05", true)));
	}

	@Test
	public void blankOrBadTimesGiveDefaultRange()
	{
		TsPlotParms parms = new TsPlotParms();
		// With no times set, the range runs from one day ago until now. Unparseable strings fall
		// back to the same range.
		assertTrue(Math.abs(ago(parms.getStartDate()) - 86400000L) < 5000L);
		assertTrue(Math.abs(ago(parms.getStopDate())) < 5000L);
		parms.setStartTime("yesterday-ish");
		parms.setEndTime("now - 3 fortnights");
		assertTrue(Math.abs(ago(parms.getStartDate()) - 86400000L) < 5000L);
		assertTrue(Math.abs(ago(parms.getStopDate())) < 5000L);
	}
}
