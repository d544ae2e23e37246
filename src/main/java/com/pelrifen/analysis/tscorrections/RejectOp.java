/*
 * Marks chosen time-series values as rejected and reverses that on undo. doOp walks the inherited
 * tvList and saves each value's prior flags in oldValues, keyed by timestamp, and its time in the
 * inherited dates list. It then sets the rejected revision level, marks the value for writing and
 * sends the old and new flags to the chart panel. undo and redo look values up again by timestamp
 * in the chart panel instead of using the tvList objects, so they act on whatever the panel holds
 * at that moment.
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
 * Sets revision level RL_REJECTED on the selected values and restores their earlier flags on
 * undo.
 */
public class RejectOp
	extends Operation
{
	private String	module = "RejectOp";
	/**
	 * Holds the flag words from before the rejection, keyed by timestamp; if two values share a
	 * time, only the later one's flags are kept.
	 */
	private HashMap<Date, Integer> oldValues = new HashMap<Date, Integer>( );

	public RejectOp( TimedVariable[] tvListIn, TimeSeriesChartPanel  timeSeriesChartPanelIn )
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
				int flags = tv.getFlags();

				// Approved values are skipped. They are never
				// recorded, so undo and redo leave them alone.
				if( (flags & DataFlag.REV_LEVEL_MASK) == DataFlag.RL_APPROVED )
				{
					continue;
				}
				try
				{
					oldValues.put(  tv.getTime(), new Integer( flags ) );
					dates.add( tv.getTime() );

					VarFlags.setToWrite( tv );
					tv.setFlags( DataFlag.setRevisionLevel( tv.getFlags(), DataFlag.RL_REJECTED ) );
					// The data value is passed twice, unchanged, since only the flags change. If
					// getDoubleValue throws here, the flags are already set; the error is logged
					// at level 4 and the loop moves on to the next value.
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
			// Only timestamps with saved flags are restored, and a timestamp the panel no longer
			// holds a value for is passed over.
			Integer oldFlags = oldValues.get( timeStamp );
			if( oldFlags != null )
			{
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
		// The records are rebuilt from the panel's current values, so the approved check and the
		// saved flags reflect the state when redo runs, not the first run.
		oldValues.clear();
		dates.clear();
		for( TimedVariable tvInMem : tvList )
		{
			if( tvInMem != null )
			{
				TimedVariable tv = timeSeriesChartPanel.getTimedVariableByDate( tvInMem.getTime() );
				if( tv != null )
				{
					int flags = tv.getFlags();

					if( (flags & DataFlag.REV_LEVEL_MASK) == DataFlag.RL_APPROVED )
					{
						continue;
					}
					try
					{
						oldValues.put(  tv.getTime(), new Integer( flags ) );
						dates.add( tv.getTime() );

						VarFlags.setToWrite( tv );
						tv.setFlags( DataFlag.setRevisionLevel( tv.getFlags(), DataFlag.RL_REJECTED ) );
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
