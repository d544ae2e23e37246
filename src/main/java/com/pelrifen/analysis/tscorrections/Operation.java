package com.pelrifen.analysis.tscorrections;

import decodes.tsdb.VarFlags;

import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Base of the corrections operations kept on the undo and redo stacks of TsCorrectionsPanel.
 * An operation works on the selected samples and records the times it changed, so that undo
 * and redo can find the samples again through the chart panel.
 */
public abstract class Operation
{
	/** The samples selected when the operation was made. */
	protected TimedVariable[] tvList;
	/** The chart panel that holds the corrected and original series. */
	protected TimeSeriesChartPanel timeSeriesChartPanel;
	/** Times of the samples changed by the last doOp or redo. */
	protected ArrayList<Date> dates = new ArrayList<Date>();

	/**
	 * Constructor.
	 * @param tvList the selected samples
	 * @param timeSeriesChartPanel the chart panel holding the series
	 */
	public Operation(TimedVariable[] tvList, TimeSeriesChartPanel timeSeriesChartPanel)
	{
		this.tvList = tvList;
		this.timeSeriesChartPanel = timeSeriesChartPanel;
	}

	/**
	 * Returns the samples the chart now holds at the times of the selected samples (a re-plot
	 * replaces the sample objects); null where the chart holds none.
	 */
	protected TimedVariable[] currentSamples()
	{
		// Same length and order as tvList: ret[i] belongs to tvList[i].
		TimedVariable[] ret = new TimedVariable[tvList.length];
		for (int i = 0; i < tvList.length; i++)
		{
			if (tvList[i] != null)
			{
				ret[i] = timeSeriesChartPanel.getTimedVariableByDate(tvList[i].getTime());
			}
		}
		return ret;
	}

	/**
	 * Sets a sample to a new value and source id, marks it to be written, records its time,
	 * old value and old source id, and shows the change in the chart.
	 * @param tv the sample
	 * @param newVal the new value
	 * @param newSourceId the new source id
	 * @param oldValues old values by time
	 * @param oldSourceIds old source ids by time
	 * @throws NoConversionException if the sample is not numeric (nothing is changed)
	 */
	protected void replace(TimedVariable tv, double newVal, int newSourceId,
		Map<Date, Double> oldValues, Map<Date, Integer> oldSourceIds)
		throws NoConversionException
	{
		// The flags are read before setToWrite and setWasAdded alter them, so the chart gets the
		// flags the sample had.
		int flags = tv.getFlags();
		// If this throws, nothing has been recorded or changed yet.
		double currentVal = tv.getDoubleValue();
		int currentSourceId = tv.getSourceId();
		// The time and old values are recorded before the change, so restore can find and undo it.
		dates.add(tv.getTime());
		oldValues.put(tv.getTime(), currentVal);
		oldSourceIds.put(tv.getTime(), currentSourceId);

		// Marks the sample so that it is written on save.
		VarFlags.setToWrite(tv);
		VarFlags.setWasAdded(tv);
		tv.setValue(newVal);
		tv.setSourceId(newSourceId);
		timeSeriesChartPanel.setOriginalTimedVariableAt(tv.getTime(), currentVal,
			newVal, flags, flags, currentSourceId);
	}

	/**
	 * Puts back the value and source id each sample changed at the recorded times had before.
	 * @param oldValues old values by time
	 * @param oldSourceIds old source ids by time
	 */
	protected void restore(Map<Date, Double> oldValues, Map<Date, Integer> oldSourceIds)
	{
		// Only the times recorded by the last doOp or redo are restored. Times the chart no longer
		// holds are skipped.
		for (Date timeStamp : dates)
		{
			TimedVariable tv = timeSeriesChartPanel.getTimedVariableByDate(timeStamp);
			Double oldVal = oldValues.get(timeStamp);
			if (tv != null && oldVal != null)
			{
				tv.setValue(oldVal.doubleValue());
				// oldSourceIds has an entry wherever oldValues does, because replace always puts
				// both.
				tv.setSourceId(oldSourceIds.get(timeStamp).intValue());
				VarFlags.setWasAdded(tv);
				timeSeriesChartPanel.setOriginalTimedVariableAt(timeStamp, oldVal, oldVal,
					tv.getFlags(), tv.getFlags(), tv.getSourceId());
			}
		}
	}

	/** Applies the operation to the selected samples. */
	public abstract void doOp();

	/** Reverses the last doOp or redo. */
	public abstract void undo();

	/** Applies the operation again after an undo. */
	public abstract void redo();
}
