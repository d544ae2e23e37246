package com.pelrifen.analysis.jfree;

import decodes.tsdb.CTimeSeries;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.Date;
import java.util.TimeZone;

import org.jfree.data.general.SeriesException;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;

/**
Static class to convert from OPENDCS time series to JFREE series.
*/
public class TSConverter
{
	/**
	Convert from OPENDCS Time Series to JFREE Time Series
	@param cts the time series to be converted
	@param since if non-null, no samples before this time will be copied.
	@param until if non-null, no samples after this time will be copied.
	@param timeZone the time zone used for the JFREE time periods
	@return a JFREE Time Series.
	*/
	public static TimeSeries convert(CTimeSeries cts, Date since, Date until,
		TimeZone timeZone)
	{
		// Make the JFREE time series
		Minute m = new Minute(new Date(), timeZone);
		// The time period class passed is Minute, so every sample is bucketed to its minute.
		TimeSeries series = new TimeSeries(formatName(cts.getDisplayName())
			+ " (" + cts.getUnitsAbbr() + ")", m.getClass());
		int n = cts.size();
		for(int i=0; i < n; i++)
		{
			TimedVariable tv = cts.sampleAt(i);
			Date t = tv.getTime();
			// Both bounds are inclusive: a sample exactly at since or until is kept.
			if ((since != null && t.compareTo(since) < 0)
			 || (until != null && t.compareTo(until) > 0))
				continue;
			// Two samples falling in the same minute raise SeriesException; the later one is
			// dropped with a warning and the loop goes on.
			try 
			{ 
				series.add(new Minute(t, timeZone),
					tv.getDoubleValue());
			}
			catch(NoConversionException ex)
			{
				Logger.instance().warning("Error converting value in TS "
					+ "'" + cts.getDisplayName() + "': " + ex);
			}
			catch(SeriesException ex)
			{
				Logger.instance().warning("Duplicate point at time " 
					+ t + " ignored.");
			}
		}		
		return series;		
	}
	
	/**
	Format the name with leading and trailing blanks and replacing 
	underscores with blanks.
	@param nm the name to format
	@return the name with blanks
	*/
	public static String formatName(String nm)
	{
		// A null name yields an empty string rather than padded blanks.
		if (nm == null)
			return "";
		// Example: "Stage_Hgt" becomes " Stage Hgt ".
		StringBuilder sb = new StringBuilder(" " + nm + " ");
		int n = sb.length();
		for(int i=0; i<n; i++)
			if (sb.charAt(i) == '_')
				sb.setCharAt(i,' ');
		return sb.toString();
	}

}
