package com.pelrifen.analysis.tscorrections;

import ilex.var.TimedVariable;

import java.util.ArrayList;
import java.util.Date;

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

	/** Applies the operation to the selected samples. */
	public abstract void doOp();

	/** Reverses the last doOp or redo. */
	public abstract void undo();

	/** Applies the operation again after an undo. */
	public abstract void redo();
}
