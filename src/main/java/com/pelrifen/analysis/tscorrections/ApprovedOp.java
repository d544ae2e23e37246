package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataFlag;

import decodes.tsdb.VarFlags;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.Date;
import java.util.HashMap;

/**
 * Sets revision level RL_APPROVED through DataFlag.setRevisionLevel on every selected value,
 * whatever its current level, and puts the prior flags back on undo. Values themselves are never
 * changed.
 */
public class ApprovedOp extends Operation
{
    private String module = "ApprovedOp";

    /**
     * Holds the whole flag word of each value before approval, keyed by timestamp, not the data
     * values.
     */
    private HashMap<Date,Integer> oldValues;

    public ApprovedOp(TimedVariable[] tvListIn, TimeSeriesChartPanel timeSeriesChartPanelIn)
    {
        super(tvListIn, timeSeriesChartPanelIn);
        oldValues = new HashMap<Date,Integer>();
    }

    public void doOp()
    {
        for (TimedVariable tv : tvList)
        {
            if (tv != null)
            {
                // Captured before setToWrite, so undo also removes the write marking.
                int flags = tv.getFlags();
                // The old flags and date are recorded before getDoubleValue can throw. If it
                // throws, the flags have already been changed and undo still restores them.
                try
                {
                    // remember the old flags and add the date to the dates array
                    oldValues.put(tv.getTime(), new Integer(flags));
                    dates.add(tv.getTime());

                    // set the flags in the tv's
                    VarFlags.setToWrite(tv);
                    tv.setFlags(DataFlag.setRevisionLevel(tv.getFlags(), DataFlag.RL_APPROVED));

                    // pass the old and the new flags to the chart
                    timeSeriesChartPanel.setOriginalTimedVariableAt(
                            tv.getTime(), tv.getDoubleValue(), tv.getDoubleValue(),
                            flags, tv.getFlags(), tv.getSourceId());
                }
                catch (NoConversionException e)
                {
                    Logger.instance().log(Logger.E_WARNING, module +
                            " " + e.toString());
                }
            }
        }
    }

    public void undo()
    {
        // put the original flags back
        for (Date timeStamp : dates)
        {
            // Dates with no recorded flag word are left alone.
            Integer oldFlags = oldValues.get(timeStamp);
            if (oldFlags != null)
            {
                TimedVariable tv = timeSeriesChartPanel.getTimedVariableByDate(timeStamp);
                if (tv != null)
                {
                    tv.setFlags((int) oldFlags);
                    try
                    {
                        timeSeriesChartPanel.setOriginalTimedVariableAt(tv.getTime(),
                                tv.getDoubleValue(), tv.getDoubleValue(), tv.getFlags(),
                                tv.getFlags(), tv.getSourceId());
                    }
                    catch (NoConversionException e)
                    {
                        Logger.instance().log(Logger.E_WARNING, module +
                                " " + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Reapplies approval to the values the chart currently holds for each date in tvList. Both
     * records are rebuilt, so undo restores the flags as they were at this redo.
     */
    public void redo()
    {
        // First clear the members
        oldValues.clear();
        dates.clear();
        // For each tvInMem, find the corresponding TimedVariable in the timeSeries.
        for (TimedVariable tvInMem : tvList)
        {
            if (tvInMem != null)
            {
                TimedVariable tv = timeSeriesChartPanel.getTimedVariableByDate(tvInMem.getTime());
                if (tv != null)
                {
                    int flags = tv.getFlags();
                    try
                    {
                        // remember the old flags and add the date to the dates array
                        oldValues.put(tv.getTime(), new Integer(flags));
                        dates.add(tv.getTime());

                        // set the flags in the tv's
                        VarFlags.setToWrite(tv);
                        tv.setFlags(DataFlag.setRevisionLevel(tv.getFlags(),
                                DataFlag.RL_APPROVED));

                        // pass the old and the new flags to the chart
                        timeSeriesChartPanel.setOriginalTimedVariableAt(
                                tv.getTime(), tv.getDoubleValue(), tv.getDoubleValue(),
                                flags, tv.getFlags(), tv.getSourceId());
                    }
                    catch (NoConversionException e)
                    {
                        Logger.instance().log(Logger.E_WARNING, module +
                                " " + e.toString());
                    }
                }
            }
        }
    }
}
