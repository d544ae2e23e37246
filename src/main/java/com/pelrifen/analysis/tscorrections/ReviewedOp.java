/*
 * Marks chosen values as reviewed and reverses that on undo. doOp saves each value's flags by
 * timestamp in oldValues and its time in the inherited dates list. It then sets the reviewed
 * revision level, marks the value for writing and sends the old and new flags to the chart panel.
 * undo puts the saved flag words back on the values the panel holds at those times, and redo
 * clears the records and repeats the change on the panel's current values.
 */
package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataFlag;

import decodes.tsdb.VarFlags;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.Date;
import java.util.HashMap;

/**
 * Sets revision level RL_REVIEWED on every selected value and restores the earlier flags on
 * undo.
 */
public class ReviewedOp
	extends Operation
{
	private String	module = "ReviewedOp";
	/**
	 * Despite its name, this map holds flag words, not data values, keyed by timestamp.
	 */
	private HashMap<Date, Integer> oldValues = new HashMap<Date, Integer>( );

	public ReviewedOp( TimedVariable[] tvListIn, TimeSeriesChartPanel  timeSeriesChartPanelIn )
	{
		super( tvListIn, timeSeriesChartPanelIn );
	}

	@Override
	public void doOp()
	{
		for( TimedVariable tv : tvList  )
		{
			if( tv != null )
			{
				// Unlike RejectOp and RevertOp, approved values are not
				// skipped. Every non-null value is updated.
				int flags = tv.getFlags();

				try
				{
					oldValues.put(  tv.getTime(), new Integer( flags ) );
					dates.add( tv.getTime() );

					VarFlags.setToWrite( tv );
					tv.setFlags( DataFlag.setRevisionLevel( tv.getFlags(), DataFlag.RL_REVIEWED ) );
					// The data value is passed unchanged in both slots. If getDoubleValue throws,
					// the flags are already set; the error is logged and the next value is
					// handled.
					timeSeriesChartPanel.setOriginalTimedVariableAt( tv.getTime(), tv.getDoubleValue(), tv.getDoubleValue(), flags, tv.getFlags(), tv.getSourceId() );
				}
				catch( NoConversionException e )
				{
					Logger.instance().log(4, module + " " + e.toString() );
				}
			}
		}
	}

	@Override
	public void undo()
	{
		for( Date timeStamp : dates )
		{
			Integer oldFlags = oldValues.get( timeStamp );
			if( oldFlags != null )
			{
				// The value is fetched from the panel by timestamp; if the panel has none at that
				// time, nothing is restored for it.
				TimedVariable tv = timeSeriesChartPanel.getTimedVariableByDate( timeStamp );
				if( tv != null )
				{
					tv.setFlags( oldFlags );
					try
					{
						timeSeriesChartPanel.setOriginalTimedVariableAt( tv.getTime(), tv.getDoubleValue(), tv.getDoubleValue(), tv.getFlags(), tv.getFlags(), tv.getSourceId() );
					}
					catch( NoConversionException e )
					{
						Logger.instance().log(4, module + " " + e.toString() );
					}
				}
			}
		}
	}

	@Override
	public void redo()	{

		oldValues.clear();
		dates.clear();
		for( TimedVariable tvInMem : tvList )
		{
			if( tvInMem != null )
			{
				TimedVariable tv = timeSeriesChartPanel.getTimedVariableByDate( tvInMem.getTime() );
				if( tv != null )
				{
					// Flags are read from the panel's current value, so a redo after an undo
					// records the restored flags as its new baseline.
					int flags = tv.getFlags();
					try
					{
						oldValues.put(  tv.getTime(), new Integer( flags ) );
						dates.add( tv.getTime() );

						VarFlags.setToWrite( tv );
						tv.setFlags( DataFlag.setRevisionLevel( tv.getFlags(), DataFlag.RL_REVIEWED ) );
						timeSeriesChartPanel.setOriginalTimedVariableAt( tv.getTime(), tv.getDoubleValue(), tv.getDoubleValue(), flags, tv.getFlags(), tv.getSourceId() );
					}
					catch( NoConversionException e )
					{
						Logger.instance().log(4, module + " " + e.toString() );
					}
				}
			}
		}
	}
}
