package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataFlag;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.Date;
import java.util.HashMap;

/**
 * Sets each selected value that is not approved to the value the user entered and sets its
 * source id, keeping the old value and source id so that undo can put them back.
 */
public class CorrectOp extends Operation
{
	private String module = "CorrectOp";
	private double newValue;
	private int newSourceId;
	/** Value each changed sample had before the operation, keyed by its time. */
	private HashMap<Date, Double> oldValues = new HashMap<Date, Double>();
	/** Source id each changed sample had before the operation, keyed by its time. */
	private HashMap<Date, Integer> oldSourceIds = new HashMap<Date, Integer>();

	/**
	 * Constructor.
	 * @param tvListIn the selected samples
	 * @param timeSeriesChartPanelIn the chart panel holding the series
	 * @param newVal the value the samples are set to
	 * @param sourceId the source id given to the changed samples
	 */
	public CorrectOp(TimedVariable[] tvListIn, TimeSeriesChartPanel timeSeriesChartPanelIn,
		double newVal, int sourceId)
	{
		super(tvListIn, timeSeriesChartPanelIn);
		newValue = newVal;
		newSourceId = sourceId;
	}

	/** Sets the selected samples to the new value. */
	@Override
	public void doOp()
	{
		// The first run works on the sample objects held at selection time.
		correct(tvList);
	}

	/** Puts back the value and source id each changed sample had before. */
	@Override
	public void undo()
	{
		restore(oldValues, oldSourceIds);
	}

	/** Sets the samples the chart now holds at the selected times to the new value again. */
	@Override
	public void redo()
	{
		// A re-plot replaces the sample objects, so redo looks them up again by time.
		correct(currentSamples());
	}

	private void correct(TimedVariable[] tvs)
	{
		// Cleared so that dates and the maps hold only this pass's changes. undo restores from
		// exactly these.
		dates.clear();
		oldValues.clear();
		oldSourceIds.clear();
		for (TimedVariable tv : tvs)
		{
			// approved samples are left unchanged
			if (tv == null || (tv.getFlags() & DataFlag.REV_LEVEL_MASK) == DataFlag.RL_APPROVED)
			{
				continue;
			}
			try
			{
				replace(tv, newValue, newSourceId, oldValues, oldSourceIds);
			}
			catch (NoConversionException e)
			{
				// A non-numeric sample is logged and skipped. The other samples are still
				// corrected.
				Logger.instance().log(Logger.E_WARNING, module + " " + e.toString());
			}
		}
	}
}
