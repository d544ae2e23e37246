/*
 * A Swing table model that shows each sample of a corrected time series next to the sample with
 * the same timestamp in an original series. Column 0 holds the timestamp, columns 1–3 hold the
 * original's value, limit codes and revision codes, and columns 4–7 hold the corrected value,
 * limit codes, revision codes and display source. Rows come from the corrected series. Matches in
 * the original are found by a linear scan on the exact millisecond timestamp, so setCTimeSeries
 * must be called before rows or lookups are used. setOriginalTimedVariableAt marks original
 * samples for writing or deletion by comparing values formatted to two decimals.
 */
package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataFlag;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.VarFlags;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class TimeSeriesTableModel extends AbstractTableModel implements TableModel  
{
	private CTimeSeries correctedTs;
	private CTimeSeries originalTs;
	/**
	 * Timestamps appear as day, abbreviated month and year, then 24-hour time, in the zone chosen
	 * by the constructor.
	 */
	private SimpleDateFormat df = new SimpleDateFormat ("ddMMMyyyy, HH:mm");
	private TimeSeriesChartPanel timeSeriesChartPanel;
	private String module = "TimeSeriesTableModel";
	private String timeZoneStr;
	private String tsUnits;
	/**
	 * Read from the frame's static field when the model is built, so a frame must have been
	 * constructed first or this stays null.
	 */
	private TempestTsdb tsdb = TsCorrectionsFrame.getTsDb();
	/**
	 * Also used for equality checks, so values that differ only past the second decimal count as
	 * equal; for example, 3.141 and 3.14 both format as "3.14".
	 */
	private DecimalFormat df1;
	
	public TimeSeriesTableModel(TimeSeriesChartPanel timeSeriesChartPanelIn,
			String timeZoneStrIn, String tsUnitsIn) {
		super();
		timeSeriesChartPanel = timeSeriesChartPanelIn;
		tsUnits = tsUnitsIn;
		// A null or empty zone falls back to UTC, and TimeZone.getTimeZone yields GMT for an ID it
		// does not recognise.
		if (timeZoneStrIn == null || timeZoneStrIn.equals(""))
			timeZoneStr = "UTC";
		else
			timeZoneStr = timeZoneStrIn;
		df.setTimeZone(TimeZone.getTimeZone(timeZoneStr));
		
		//Formatting for table display
		df1 = new DecimalFormat ("###0.00");
	}

	/**
	 * Only stores the references and fires no table-change notification.
	 */
	public void setCTimeSeries(CTimeSeries corrected, CTimeSeries original) 
	{
		correctedTs = corrected;
		originalTs = original;
	}

	/**
	 * Returns the first original sample whose millisecond time equals tv's time. Returns null when
	 * tv is null or nothing matches; originalTs must already be set.
	 */
	public TimedVariable findTvOnOriginal(TimedVariable tv) {
    	if (tv != null) {
        	Date timestamp = tv.getTime();
        	Date timestampOrig = null; 
        	
        	TimedVariable tvOrig = null;
        	for (int x = 0; x < originalTs.size(); x++) {        
    	        tvOrig = originalTs.sampleAt(x);
    	        timestampOrig = tvOrig.getTime();
    	        if (timestamp.getTime() == timestampOrig.getTime()) 
    	        	return tvOrig;
            }
    	}
    	return null;
    }
	
	public CTimeSeries getCorrectedTs() {
		return correctedTs;
    }
	
	public CTimeSeries getOriginalTs() {
		return originalTs;
    }
	
	public int getColumnCount()
    {
        // Fixed at eight to match cases 0–7 of getColumnName and getColumn.
        return 8;   
    }

    public int getRowCount()
    {
    	// The table stays empty until setCTimeSeries supplies a corrected series.
    	if (correctedTs != null)
    		return correctedTs.size();
    	else
    		return 0;    	                
    }

	/**
	 * Row r is sample index r of the corrected series, so row order follows that series' order.
	 */
	public Object getValueAt(int r, int c) {
		return getColumn(getTimedVariableAt(r), c);
	}
	
	public TimedVariable getTimedVariableAt(int r) {
        return (TimedVariable) getRowObject(r);
    }
	
	/**
	 * Exact-millisecond match against the corrected series; returns null for a null date or when
	 * no sample matches.
	 */
	public TimedVariable getTimedVariableByDate(Date dateIn) {
		if (dateIn != null) {
			for (int x=0; x<correctedTs.size(); x++ ) 
    		{
				 TimedVariable tv = correctedTs.sampleAt(x); 
				 Date timestamp = tv.getTime();
				 if (timestamp.getTime() == dateIn.getTime()) {
					 return tv;
				 }    		    
			}
		}
		return null;
    }
	
	/**
	 * Returns row indexes, not samples, for every corrected sample within the inclusive range;
	 * with minD=1000 and maxD=2000, samples at 1000 and 2000 are both kept.
	 */
	public ArrayList getTimeVariableByDRange(long minD, long maxD) {
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		if (correctedTs != null) {
    		for (int x =0; x<correctedTs.size(); x++ ) 
    		{
				 TimedVariable tv = correctedTs.sampleAt(x); 
				 Date timestamp = tv.getTime();
				 if (timestamp.getTime() >= minD && timestamp.getTime() <= maxD) {
					 indexes.add(new Integer(x));
				 }    		    
			}
    	}
		return indexes;
    }
	
	
	
	/**
	 * Row index of the first corrected sample at exactly dateIn milliseconds, or -1 when there is
	 * none or no series is set.
	 */
	public int getTimedVariableByIdx(long dateIn) {
		if (correctedTs != null) {
    		for (int x=0; x<correctedTs.size(); x++ ) 
    		{
				 TimedVariable tv = correctedTs.sampleAt(x); 
				 Date timestamp = tv.getTime();
				 if (timestamp.getTime() == dateIn) {
					 return x;
				 }    		    
			}
    	}
		return -1;
    }
	
	public Object getRowObject(int r) {		
		return correctedTs.sampleAt(r);
    }
	
	/**
	 * value and flags build the candidate sample, while newVal and newFlags drive the comparison
	 * against an existing original. With no original at timeStamp, the candidate is added as
	 * provisional and marked to write; otherwise only the existing original's write or delete
	 * marking changes.
	 */
	public void setOriginalTimedVariableAt(Date timeStamp, double value, double newVal, int flags, int newFlags, int sourceId) {
		
		TimedVariable newTvOrig = new TimedVariable();
		newTvOrig.setTime(timeStamp);
		newTvOrig.setValue(value);
		newTvOrig.setFlags(flags);
		newTvOrig.setSourceId(sourceId);
    
    	TimedVariable currentTvOrig = findTvOnOriginal(newTvOrig);
    	
    	if (currentTvOrig == null) 
    	{
    		newTvOrig.setFlags(DataFlag.setRevisionLevel(newTvOrig.getFlags(), DataFlag.RL_PROVISIONAL));
    		VarFlags.setToWrite(newTvOrig);
    		originalTs.addSample(newTvOrig);
    	}
    	else {
    		DecimalFormat df1 = new DecimalFormat ("###0.00");
    		try {
    		// If values are equal and no manual correction bits (0x3000) are set, schedule the original for deletion
    		if ((df1.format(currentTvOrig.getDoubleValue()).equalsIgnoreCase(df1.format(newVal))) && (newFlags & DataFlag.REV_LEVEL_MASK) == 0) {
	    			if (!VarFlags.mustDelete(currentTvOrig)) {	    				
	    				VarFlags.setToDelete(currentTvOrig);
	    			}
	    			// Gives the corrected sample at this time the original's source id, so column
	    			// 7 shows that source.
	    			TimedVariable tv = getTimedVariableByDate(timeStamp);	    			
	    			tv.setSourceId(currentTvOrig.getSourceId());
	    		} 
	    		else {
	    			// Otherwise schedule the original to be written
	    			if (!VarFlags.mustWrite(currentTvOrig))
	    				VarFlags.setToWrite(currentTvOrig);	    			
	    		}
	    	}
       	    catch (NoConversionException e) {
    		    // A value that cannot be converted leaves the original's markings untouched and is
    		    // only logged.
    		    Logger.instance().log(Logger.E_WARNING, module +" "+ e.toString());
    			
    		}
    		
        }
	}
	
    /**
     * Columns 1 and 4, 2 and 5, and 3 and 6 share titles, so the original and corrected groups are
     * told apart only by position.
     */
    public String getColumnName(int column)
    {
        switch (column)
        {
            case 0:  return timeSeriesChartPanel.getDateTimeLabel();
            case 1:  return tsUnits;
            case 2:  return timeSeriesChartPanel.getLimLabel();
            case 3:  return timeSeriesChartPanel.getRevLabel();
            case 4:  return tsUnits;
            case 5:  return timeSeriesChartPanel.getLimLabel();
            case 6:  return timeSeriesChartPanel.getRevLabel();
            case 7:  return timeSeriesChartPanel.getSourceLabel();
            default: return null;
        }
    }
    
    private String getColumn(TimedVariable tv, int c)
    {
     	// tvOrig is null when tv is null or the original has no sample at that time.
     	TimedVariable tvOrig = findTvOnOriginal(tv);
     	boolean showOrig = true;

     	// The original columns are blanked when flags are identical and the values agree to two
     	// decimals, so the original shows only where it differs.
     	if (tv != null && tvOrig != null) {
    		try {
				if (tv.getFlags() == tvOrig.getFlags() && df1.format(tv.getDoubleValue()).equalsIgnoreCase(df1.format(tvOrig.getDoubleValue())))
					showOrig = false;
			} catch (NoConversionException e1) {
				e1.printStackTrace();
			}
    	}
        switch (c)
        {
            case 0:  if (tv != null) 
            			{
            				Date timestamp = tv.getTime();
            		    	return df.format(timestamp);
            			}
            		 else return "";
            // An original already marked for deletion is also hidden.
            case 1:  if (tvOrig != null && !VarFlags.mustDelete(tvOrig) && showOrig)
            		 {
            		   try {
            			return df1.format(tvOrig.getDoubleValue()); 
            		   }
            		   catch (NoConversionException ex) {
            			// A value that is not numeric falls back to its raw string form.
            			return tvOrig.getStringValue();
            		   }
            		 } 
            		 else return "";
            case 2:  if (tvOrig != null && !VarFlags.mustDelete(tvOrig) && showOrig) 
            		 {
            			return tsdb.flags2LimitCodes(tvOrig.getFlags());
            		 }
            		 else return "";
            case 3:  if (tvOrig != null && !VarFlags.mustDelete(tvOrig) && showOrig) 
            		 {
            			return tsdb.flags2RevisionCodes(tvOrig.getFlags());
            		 }
            		 else return "";
            case 4:  if (tv != null) 
            		 {
            			try {
            				return df1.format(tv.getDoubleValue());
            			}            		   
            		    catch (NoConversionException ex) {
            				return tv.getStringValue();
            			}
            		 }
            		 else return "";
            case 5:  if (tv != null)
            		 {
            			return tsdb.flags2LimitCodes(tv.getFlags());
            		 }
            		 else return "";
            case 6:  if (tv != null) 
            		 {
            			return tsdb.flags2RevisionCodes(tv.getFlags());
            		 }
            		 else return "";
            
            case 7:  if (tv != null) 
            		 {
            		   return tsdb.getDisplaySource(tv.getSourceId());
            		 }
            		 else return "";
            default: return "";
        }
    }
    
   

}
