/*
 * Builds a map keyed by time whose epoch-zero entry is the header row. The test checks that
 * convertData2Array puts the header first and orders the data rows by time, ascending for 'A' and
 * descending for 'D'.
 */
package com.pelrifen.analysis.web;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;

/** Row order of the default table follows the chart's sort order. */
public class TableColumnizerTest
{
	private static String[][] table(char sortOrder)
	{
		WebSite.setInstance(new WebSite());
		HashMap<Date, ArrayList<String>> data = new HashMap<Date, ArrayList<String>>();
		// The Date(0) entry holds the column names. Data rows sit at 1, 2 and 3 hours with only
		// two values each, so column b is missing and is expected as "-".
		data.put(new Date(0L), new ArrayList<String>(Arrays.asList("time", "a", "b")));
		for(int h = 1; h <= 3; h++)
			data.put(new Date(h * 3600000L), new ArrayList<String>(Arrays.asList("t" + h, "" + h)));
		TableColumnizer tc = new TableColumnizer();
		tc.setSortOrder(sortOrder);
		return tc.convertData2Array(data);
	}

	@Test
	public void ascendingAndDescending()
	{
		String[][] asc = table('A');
		assertArrayEquals(new String[] { "time", "a", "b" }, asc[0]);
		assertArrayEquals(new String[] { "t1", "1", "-" }, asc[1]);
		assertEquals("t3", asc[3][0]);
		String[][] desc = table('D');
		assertArrayEquals(new String[] { "time", "a", "b" }, desc[0]);
		assertEquals("t3", desc[1][0]);
		assertEquals("t1", desc[3][0]);
	}
}
