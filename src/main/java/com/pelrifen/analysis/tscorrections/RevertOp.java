/*
 * Sets chosen values back to their matching entries in the original series held by the chart
 * panel, and reverses that on undo. For each value that is not approved, doOp saves its value,
 * flags and source id in three maps keyed by timestamp and adds its time to the inherited dates
 * list. When the panel finds a matching original, doOp copies the original's value, flags and
 * source id onto the value, marks the value for writing and marks the original for deletion. undo
 * restores the three saved fields, and redo rebuilds the records from the panel's current values
 * before reverting again.
 */
package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataFlag;

import decodes.tsdb.VarFlags;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.Date;
import java.util.HashMap;

public class RevertOp
	extends Operation
{
	private String	module = "RevertOp";
	/**
	 * The three maps share their keys: an entry is made in all of them or in none, and undo needs
	 * all three.
	 */
	private HashMap<Date, Double> oldValues = new HashMap<Date, Double>( );
	private HashMap<Date, Integer> oldFlags = new HashMap<Date, Integer>( );
	private HashMap<Date, Integer> oldSourceIds = new HashMap<Date, Integer>( );


	public RevertOp( TimedVariable[] tvListIn, TimeSeriesChartPanel  timeSeriesChartPanelIn )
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

				// Approved values are skipped and are never recorded.
				if( (flags & DataFlag.REV_LEVEL_MASK) == DataFlag.RL_APPROVED )
				{
					continue;
				}

				try
				{
					// getDoubleValue runs before anything is stored, so a NoConversionException
					// here leaves no record and no change for that value.
					oldValues.put(  tv.getTime(), tv.getDoubleValue() );
					oldFlags.put(  tv.getTime(), new Integer( flags )  );
					oldSourceIds.put(  tv.getTime(), new Integer( tv.getSourceId() )  );
					dates.add( tv.getTime() );
					TimedVariable origTv = timeSeriesChartPanel.findTvOnOriginal( tv );

					// With no matching original, the value stays as it is but its state is still
					// recorded, so undo writes back the same fields.
					if( origTv != null )
					{
						tv.setValue( origTv.getDoubleValue() );
						tv.setFlags( origTv.getFlags() );
						tv.setSourceId( origTv.getSourceId() );
						VarFlags.setToWrite( tv );
						// The delete mark is set only when it is not already there.
						if( !VarFlags.mustDelete(origTv) )
						{
							VarFlags.setToDelete( origTv );
						}
					}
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
			Double oldVal     = oldValues.get( timeStamp );
			Integer oldFlag   = oldFlags.get( timeStamp );
			Integer oldSourceId = oldSourceIds.get( timeStamp );
			// A timestamp missing from any of the three maps is skipped; since they are filled
			// together, this only drops times this run did not record.
			if( oldVal != null && oldFlag != null && oldSourceId != null )
			{
				TimedVariable tv = timeSeriesChartPanel.getTimedVariableByDate( timeStamp );
				if( tv != null )
				{
					tv.setValue( oldVal.doubleValue() );
					tv.setFlags( oldFlag.intValue() );
					tv.setSourceId( oldSourceId );
					TimedVariable origTv = timeSeriesChartPanel.findTvOnOriginal( tv );
					if (origTv != null)
					{
						timeSeriesChartPanel.setOriginalTimedVariableAt( tv.getTime(), oldVal, oldVal, tv.getFlags(), tv.getFlags(), tv.getSourceId() );
					}
				}
			}
		}
	}

	@Override
	public void redo()	{

		// Every record is cleared first, so redo captures the values as they stand when it runs.
		oldValues.clear();
		oldFlags.clear();
		oldSourceIds.clear();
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
						oldValues.put(  tv.getTime(), tv.getDoubleValue() );
						oldFlags.put(  tv.getTime(), new Integer( flags )  );
						oldSourceIds.put(  tv.getTime(), new Integer( tv.getSourceId() )  );
						dates.add( tv.getTime() );
						TimedVariable origTv = timeSeriesChartPanel.findTvOnOriginal( tv );

						if( origTv != null )
						{
							tv.setValue( origTv.getDoubleValue() );
							tv.setFlags( origTv.getFlags() );
							tv.setSourceId( origTv.getSourceId() );
							VarFlags.setToWrite( tv );
							if( !VarFlags.mustDelete(origTv) )
							{
								VarFlags.setToDelete( origTv );
							}
						}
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
