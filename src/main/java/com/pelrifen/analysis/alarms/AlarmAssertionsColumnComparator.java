/*
 * Orders AlarmAssertion rows for one table column: column 0 as integers, columns 3 and 4 as times
 * with the newest first, and every other column by the case-insensitive text
 * AlarmAssertionsColumnizer produces.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import ilex.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
Compares two Alarm Assertion objects on a particular column.
*/
class AlarmAssertionsColumnComparator 
	implements Comparator
{
	int col;
	SimpleDateFormat df;
	TempestTsdb tsdb;
	AlarmAssertionsColumnComparator(int col, SimpleDateFormat df, TempestTsdb tsdb)
	{
		this.col = col;
		this.df = df;
		this.tsdb = tsdb;
	}

	/**
	 * @param aa1 -
	 * @param aa2 -
	 * @return less-than 0 if aa1 less than aa2. 0 if aa1 == aa2. greater-than
	 *         0 aa1 > aa2.
	 */
	@Override
	public int compare(Object aa1, Object aa2)
	{
		// The same reference, including two nulls, compares equal before any cast.
		if (aa1 == aa2)
			return 0;

		AlarmAssertion a1 = (AlarmAssertion) aa1;
		AlarmAssertion a2 = (AlarmAssertion) aa2;
		
		if (col==0) //data ID
		{
			try 
			{
				// Parses the displayed data id back to an int; if parsing fails, the warning is
				// logged and control falls through to the text comparison at the end.
				int i1 = Integer.parseInt(
						AlarmAssertionsColumnizer.getColumn(a1, col, df, tsdb).trim());
				int i2 = Integer.parseInt(
						AlarmAssertionsColumnizer.getColumn(a2, col, df, tsdb).trim());
				return i1 - i2;
			}
			catch(Exception ex)
			{
				Logger.instance().warning(" AlarmAssertionTableModel:" + 
					"AlarmAssertionsColumnComparator " + 
					"Can not sort column by data id.");
			}
		}
		if (col == 3)
		{
			Date d1 = null;
			Date d2 = null;
			d1 = a1.getAssertTime();
			d2 = a2.getAssertTime();
			// Descending, so 12:00 sorts before 10:00, and a row with no assert time sorts after
			// one that has it.
			if (d1 != null && d2 != null)
				return d2.compareTo(d1);
			else if (d1 != null)
				return -1;
			else if (d2 != null)
				return 1;
			else return 0;
		}
		if (col == 4)
		{
			Date d1 = null;
			Date d2 = null;
			d1 = a1.getEndTime();
			d2 = a2.getEndTime();
			if (d1 != null && d2 != null)
				return d2.compareTo(d1);
			// Reached only when at least one end time is null; a row without an end time sorts
			// before one that has it.
			if (d1 != null)
				return 1;
			if (d2 != null)
				return -1;
			return 0;
		}
		return AlarmAssertionsColumnizer.getColumn(a1, col, df, tsdb).compareToIgnoreCase(AlarmAssertionsColumnizer.getColumn(a2, col, df, tsdb));
	}
}
