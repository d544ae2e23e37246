package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataFlag;

import decodes.tsdb.VarFlags;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.Date;
import java.util.HashMap;

/**
 * Adds a fixed constant to each selected value and sets its source id, keeping enough to reverse
 * the change. tvList, dates and timeSeriesChartPanel are inherited from Operation.
 */
public class AddConstOp extends Operation
{
    private String module = "AddConstOp";
    private double addConstValue;
    /**
     * Source id each changed value had before this operation, keyed by its timestamp; undo
     * restores from here.
     */
    private HashMap<Date,Integer> oldSourceIds;
    private int newSourceId;

    public AddConstOp(TimedVariable[] tvListIn, TimeSeriesChartPanel
                                timeSeriesChartPanelIn, double newVal, int sourceId)
    {
        super(tvListIn, timeSeriesChartPanelIn);
        addConstValue = newVal;
        oldSourceIds = new HashMap<Date, Integer>();
        newSourceId  = sourceId;
    }

    public void doOp()
    {
        for (TimedVariable tv : tvList)
        {
            if (tv != null)
            {
                // A value is skipped only when its revision level is exactly RL_APPROVED.
                // Reviewed or rejected values are still changed.
                int flags = tv.getFlags();
                // approved values are left unchanged
                if ((flags & DataFlag.REV_LEVEL_MASK) != DataFlag.RL_APPROVED)
                {
                    try
                    {
                        // getDoubleValue can throw before anything is recorded, so a non-numeric
                        // value is neither changed nor touched by undo.
                        double currentVal = tv.getDoubleValue();
                        int currentSourceId = tv.getSourceId();

                        // add the date to the dates array and remember the old source id
                        dates.add(tv.getTime());
                        // Keyed by timestamp, so two values with the same time keep only the later
                        // source id.
                        oldSourceIds.put(tv.getTime(), new Integer(currentSourceId));

                        // set the flags, and modify the actual data in the tv's
                        VarFlags.setToWrite(tv);
                        VarFlags.setWasAdded(tv);
                        double newVal = currentVal + addConstValue;
                        tv.setValue(newVal);
                        tv.setSourceId(newSourceId);

                        // set the correction in the chart
                        timeSeriesChartPanel.setOriginalTimedVariableAt(tv.getTime(),
                                currentVal, newVal, flags, flags, currentSourceId);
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
     * Reverses doOp by subtracting the constant from the value currently held for each recorded
     * date. For example, after doOp turns 10.0 into 12.5 with a constant of 2.5, this gives back
     * 10.0. Values are looked up in the chart by date, so this also reaches the objects that redo
     * changed.
     */
    public void undo()
    {
        // put the original data values into the grid
        for (Date timeStamp : dates)
        {
            TimedVariable tv = timeSeriesChartPanel.getTimedVariableByDate(timeStamp);
            Integer oldSourceId = oldSourceIds.get(timeStamp);
            if (tv != null)
            {
                try
                {
                    double newVal;

                    // remove the added constant to get back the original value
                    newVal = tv.getDoubleValue() - addConstValue;
                    tv.setValue(newVal);
                    // When no id was recorded for the date, the value keeps newSourceId.
                    if (oldSourceId != null)
                    {
                        tv.setSourceId(oldSourceId);
                    }
                    VarFlags.setWasAdded(tv);

                    timeSeriesChartPanel.setOriginalTimedVariableAt(tv.getTime(),
                            newVal, newVal, tv.getFlags(), tv.getFlags(), tv.getSourceId());
                }
                catch (NoConversionException e)
                {
                    Logger.instance().log(Logger.E_WARNING, module +
                            " " + e.toString());
                }
            }
        }
    }

    /**
     * Reapplies the change to the values the chart currently holds, not to tvList. It rebuilds
     * dates and oldSourceIds so that a following undo reverses this pass only. Dates with no value
     * in the chart are skipped and not recorded.
     */
    public void redo()
    {
        dates.clear();
        oldSourceIds.clear();
        // For each tvInMem, find the corresponding TimedVariable in the timeSeries.
        for (TimedVariable tvInMem : tvList)
        {
            if (tvInMem != null)
            {
                TimedVariable tv = timeSeriesChartPanel
                        .getTimedVariableByDate(tvInMem.getTime());
                if (tv != null)
                {
                    int flags = tv.getFlags();
                    // approved values are left unchanged
                    if ((flags & DataFlag.REV_LEVEL_MASK) != DataFlag.RL_APPROVED)
                    {
                        try
                        {
                            double currentVal = tv.getDoubleValue();
                            int currentSourceId = tv.getSourceId();

                            // add the date to the dates array and remember the old source id
                            dates.add(tv.getTime());
                            oldSourceIds.put(tv.getTime(), new Integer(currentSourceId));

                            // set the flags, and modify the actual data in the tv's
                            VarFlags.setToWrite(tv);
                            VarFlags.setWasAdded(tv);
                            double newVal = currentVal + addConstValue;
                            tv.setValue(newVal);
                            tv.setSourceId(newSourceId);

                            // set the correction in the chart
                            timeSeriesChartPanel.setOriginalTimedVariableAt(tv.getTime(),
                                    currentVal, newVal, flags, flags, currentSourceId);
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
}
