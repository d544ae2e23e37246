/*
 * Orders time series for the status table by one column and a one-letter sort type. Each call
 * first takes both series' text for that column from DataCollectionTableModel.getNlColumn. 'd' and
 * 'a' compare that text as integers, descending or ascending. 'e' compares warning counts, most
 * first. 't' compares last-sample times, newest first. Any other type, or a failed integer parse,
 * ends in a case-insensitive text comparison.
 */
package com.pelrifen.analysis.tsstatus;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.tsdb.CTimeSeries;

import java.util.AbstractMap;
import java.util.Comparator;
import java.util.Date;

/**
  This class defines how collections of data points or time series that are
  being viewed in the table can be sorted. The time series can be sorted by
  column headers, numbers of warnings, times of the most current data, and 
  alphabetically.
*/
class TimeSeriesComparator implements Comparator
{
	int column;
	char sortType;
	TempestTsdb mydb;
	AbstractMap<CTimeSeries, StatusCell> myerrors;
	private Date from;
	private Date to;

	public TimeSeriesComparator( int column, 
									char sortType, 
									TempestTsdb mydb,
									AbstractMap<CTimeSeries, StatusCell> myerrors,
									Date from,
									Date to )
	{
		this.column = column;
		this.sortType = sortType;
		this.mydb = mydb;
		this.myerrors = myerrors;
		this.from = from;
		this.to = to;
	}

	public int compare( Object ob1, Object ob2 )
	{
		if ( ob1 == ob2 )
		{
			return 0;
		}
		CTimeSeries ts1 = (CTimeSeries)ob1;
		CTimeSeries ts2 = (CTimeSeries)ob2;


		String s1 = DataCollectionTableModel.getNlColumn( ts1, column, mydb );
		String s2 = DataCollectionTableModel.getNlColumn( ts2, column, mydb );

		// If either text fails to parse, the exception is swallowed and control falls through to
		// the text comparison at the end.
		if ( sortType == 'd' )
		{
			try
			{
				int i1 = Integer.parseInt( s1.trim() );
				int i2 = Integer.parseInt( s2.trim() );

				return i2-i1;
			}
			catch ( Exception ex )
			{}
		}

		if ( sortType == 'a' )
		{
			try
			{
				int i1 = Integer.parseInt( s1.trim() );
				int i2 = Integer.parseInt( s2.trim() );

				return i1-i2;
			}
			catch ( Exception ex )
			{}
		}
		if ( sortType == 'e' )
		{
			// Cached cells are used only when both series have one. Otherwise both cells are
			// rebuilt over from..to, rescanning every sample's flags.
			if ( myerrors.containsKey(ts1) && myerrors.containsKey(ts2) )
			{
				int i1 = myerrors.get(ts1).getNumWarnings();
				int i2 =  myerrors.get(ts2).getNumWarnings();
				return  i2-i1;
			}
			else
			{
				StatusCell cell1 = new StatusCell( ts1, from, to );
				StatusCell cell2 = new StatusCell( ts2, from, to );

				return cell2.getNumWarnings() - cell1.getNumWarnings();
			}
		}
		if ( sortType == 't' )
		{

			if ( ts1 == null || ts2 == null )
			{
				return 0;
			}
			else if ( ts1.sampleAt(ts1.size()-1) == null || ts2.sampleAt(ts2.size()-1) == null )
			{
				// A series with a last sample sorts ahead of one without.
				if ( ts1.sampleAt(ts1.size()-1) != null )
				{
					return -1;
				}
				else if (ts2.sampleAt(ts2.size()-1) != null )
				{
					return 1;
				}
				else
				{
					return 0;
				}	
			}
			else
			{
				// Arguments are reversed so later times come first; a 12:00 last sample sorts
				// before a 10:00 one.
				return ts2.sampleAt(ts2.size()-1).getTime().compareTo(ts1.sampleAt(ts1.size()-1).getTime() );
			}
		}

		return s1.compareToIgnoreCase( s2 );
	}

	public boolean equals( Object ob )
	{
		return false;
	}


}
