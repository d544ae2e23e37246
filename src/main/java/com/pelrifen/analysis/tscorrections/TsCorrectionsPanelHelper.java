package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.DataFlag;
import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsdbDataSource;

import decodes.db.DataType;
import decodes.db.SiteName;
import decodes.tsdb.BadConnectException;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbCompParm;
import decodes.tsdb.DbComputation;
import decodes.tsdb.DbIoException;
import decodes.tsdb.IntervalCodes;
import decodes.tsdb.NoSuchObjectException;
import decodes.tsdb.SiteDatatype;
import decodes.tsdb.VarFlags;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * <b>File name: </b>TsCorrectionsPanelHelper.java <br>
 * <b>Description: </b>Helper class for methods related to the database
 */
public class TsCorrectionsPanelHelper
{
	/**
	 * Holds a database handle and caches the source ids for method codes 'K' and 'I' so repeated
	 * saves reuse them.
	 */
	private TempestTsdb tsDb;
	private ResourceBundle labelDescriptions;
	private String module = "TsCorrectionsPanelHelper";
	private int kSourceId;
	private int iSourceId;
	private String ifComputedValMsgPart1;
	private String ifComputedValMsgPart2;
	private String ifComputedValMsgPart3;
	
	/**
	 * Constructor.
	 */
	public TsCorrectionsPanelHelper(TempestTsdb tsDb,
		ResourceBundle labelDescriptions)
	{
		this.tsDb = tsDb;
		this.labelDescriptions = labelDescriptions;
		// -1 marks "not yet looked up" for both cached source ids; getSourceId relies on this
		// value.
		kSourceId = -1;
		iSourceId = -1;
		// All three message parts are read up front, so a missing resource key fails at
		// construction rather than while building a message.
		ifComputedValMsgPart1 = labelDescriptions.getString(
			"TsCorrectionsPanelHelper.ifComputedValMsgPart1");
		ifComputedValMsgPart2 = labelDescriptions.getString(
			"TsCorrectionsPanelHelper.ifComputedValMsgPart2");
		ifComputedValMsgPart3 = labelDescriptions.getString(
			"TsCorrectionsPanelHelper.ifComputedValMsgPart3");
	}
	
	/**
	 * This method reads the valid user name from the <code><b>System</b>
	 * </code> class.
	 * @return the valid user name based on who logged on to the file system
	 */
	public String getLogOnUserName()
	{
		// Returns null when the property cannot be read; getSourceId then returns -1 without
		// touching the database.
		String userName = null;
		try
		{
			userName = System.getProperty("user.name");
		}
		catch (SecurityException ex)
		{
			userName = null;
			Logger.instance().warning(module
				+ " Can not read username from the System " +
				ex.getMessage());
		}
		return userName;
	}

	
	/**
	 * This method retrieves the application id for the corrections application
	 * @return the application id
	 */
	public int getAppIdByCorrectionsName()
	{
		//get the appId for corrections
		int appId = -1;
		String correctionsString = "corrections";
		try
		{
			// On a connection failure this method returns -1, which getSourceId treats as "no
			// application".
			appId = tsDb.getAppIdByName(correctionsString);
		}
		catch (BadConnectException ex)
		{
			Logger.instance().warning(module
				+ " Can not read application id for "
				+ correctionsString + " " +  ex.getMessage());
			appId = -1;
		}
		return appId;
	}

	
	/**
	 * This method retrieves the source id for the given user, application
	 * and method code.
	 * @param userName the user running the application
	 * @param appId the application id that will be updating the database
	 * @param methodCode the type of method used to insert data into the
	 * database
	 * @return the source id.
	 */
	public int getSourceId(String userName, int appId, char methodCode)
	{
		// Passed as -1 in the lookup, so the data source is tied to user, application and method
		// but not to a computation.
		int compId = -1;
		TsdbDataSource tsdbDS = null;
		int sourceId = -1;
		
		// Both a user and an application id are required; otherwise -1 is returned without
		// touching the database.
		if (userName != null && appId != -1)
		{
			try
			{
				if (methodCode == 'K'){
					sourceId = kSourceId;
				}
				else if (methodCode == 'I'){
					sourceId = iSourceId;
				}
				// Only 'K' and 'I' are cached; any other method code always takes the lookup path
				// below and is never stored.
				if (sourceId != -1)
				{
					//The sourceId is already cached; read its data source
					//by id.
					tsdbDS = tsDb.readTsdbDataSource(sourceId);
					if (tsdbDS != null){
						// If the cached id no longer reads back a data source, the cached value is
						// still returned unchanged.
						sourceId = tsdbDS.getSourceId();
					}
				}
				else
				{
					tsdbDS = tsDb.getTsdbDataSource(appId, methodCode,
						userName, compId);
					if (tsdbDS != null)
					{
						if (methodCode == 'K')
						{
							kSourceId = tsdbDS.getSourceId();
						}
						else if (methodCode == 'I')
						{
							iSourceId = tsdbDS.getSourceId();
						}
						// The fetched id is returned even when the method code is not cached.
						sourceId = tsdbDS.getSourceId();
					}
				} 
			}
			catch (DbIoException ex)
			{
				Logger.instance().warning(module
					+ " Can not get source id for userName "
					+ "= " + userName + " appId = " + appId
					+ " methodCode = " + methodCode + " " +  ex.getMessage());
			}
		}
		return sourceId;
	}
	
	
	/**
	 * This method checks to see if the chart series is a computed value.
	 * If it is it will list the input parameters of the computation to tell
	 * which site and datatype were used in the computation.
	 * @param dd the data descriptor uesd for retrieving some sample info.
	 * @return the computed from message.
	 */
	public String checkIfComputedVal(DataDescriptor dd)
	{
		StringBuffer computedFromMsg = new StringBuffer("");
		// An empty result means the series is not computed and the method returns an empty string.
		String computedFromVal = tsDb.getComputedFrom(dd);
		if (computedFromVal != null && !computedFromVal.equals(""))
		{
			DbComputation dbComp = null;
			computedFromMsg.append(ifComputedValMsgPart1);
			computedFromMsg.append(" ["  + computedFromVal + "] ");
			try
			{
				// Part 1 and part 3 are always added around the name, even if the computation
				// cannot be read; part 2 and the input list only appear when it is found.
				dbComp = tsDb.getComputationByName(computedFromVal);
				if (dbComp != null)
				{
					computedFromMsg.append(ifComputedValMsgPart2);
					Iterator<DbCompParm> pit = dbComp.getParms();
					while (pit.hasNext())
					{
						if (pit != null)
						{
							DbCompParm dcp = pit.next();
							if (dcp != null)
							{
								String pt = dcp.getAlgoParmType();
								// Only parameters of type "i" are listed, matched
								// case-insensitively.
								if (pt != null && pt.equalsIgnoreCase(("i")))
								{
									SiteDatatype siteDatatype =
										dcp.getSiteDatatype();
									// The site and datatype names are filled in from the database
									// only when the parameter has a site datatype id.
									if (dcp.getSiteDataTypeId() != -1)
									{
										tsDb.expandSDI(siteDatatype);
									}
									SiteName sn = dcp.getSiteName();
									String siteName = (sn != null ?
										sn.getNameValue() : "");
									DataType dt = dcp.getDataType();
									String dataType = (dt != null ?
										dt.getCode() : "");
									// A parameter with neither a site name nor a datatype code
									// adds no line; one with only one of them is listed with an
									// empty side, e.g. "\tSITE-\n".
									if (siteName.equals("") &&
										dataType.equals(""))
									{
										continue;
									}
									computedFromMsg.append(
										"\t" + siteName + "-" + dataType + "\n");
								}
							}
						}
					}
				}
			}
			catch (DbIoException ex)
			{
				Logger.instance().warning(module
					+ " Can not read computation from the "
					+ "Database " + ex.getMessage());
			}
			catch (NoSuchObjectException ex)
			{
				Logger.instance().warning(module
					+ " Can not read computation from the "
					+ "Database " + ex.getMessage());
			}
			computedFromMsg.append(ifComputedValMsgPart3);
		}
		return computedFromMsg.toString();
	}
	
	public Limits readLimitsObj(int dataId)
	{
		Limits limits = null;
		String msg = "";
		try
		{
			// Returns null on a database error; resetTsLimitFlags then returns without changing
			// any flag.
			limits = tsDb.readLimits(dataId);
		}
		catch (DbIoException ex)
		{
			msg = module + " Can not read limits data from the "
				+ "Database for data id = " + dataId + " " +
				ex.getMessage();
			Logger.instance().log(Logger.E_WARNING, msg);
		}
		return limits;
	}

	public void resetTsLimitFlags(Limits limitsObj, DataDescriptor ddObj,
		TimeSeriesChartPanel timeSeriesChartPanel)
	{
		CTimeSeries ts = null;
		Logger.instance().debug3("IN runComp time series before run comp");

		Logger.instance().debug3("=====================================");
		try
		{
			ts = timeSeriesChartPanel.getCorrectedTs();
			// Works on the corrected series held by the chart panel, changing its samples in
			// place.
			if (limitsObj == null || ts == null)
			{
				return;
			}
			// Value limits are applied before rate-of-change limits, and each is skipped when
			// disabled.
			if (limitsObj.getValueLimitsEnabled())
			{
				resetLimitFlags(limitsObj, ts);
			}
			if (limitsObj.getRocLimitsEnabled())
			{
				resetROCLimitFlags(limitsObj, ddObj,  ts);
			}
			//Clear the lowest flag bit (0x1) on every added sample
			for (int i = 0; i < ts.size(); i++)
			{
				TimedVariable tv = ts.sampleAt(i);
				if (VarFlags.wasAdded(tv))
				{
					int flags = tv.getFlags();
					flags = flags & ~1;
					tv.setFlags(flags);
				}
			}
		}
		catch (NoConversionException e)
		{
			Logger.instance().warning(module
				+ " NoConversionException in runComputation "
				+ e.getMessage());
		}
		//this debug msg reports on the end of the test for the ts
		Logger.instance().debug3("=====================================");
	}
	
	private void resetROCLimitFlags(Limits limitsObj, 
		DataDescriptor ddObj, CTimeSeries ts) throws NoConversionException
	{
		String ddInterval = ddObj.getIntervalCode();
		int limitsROCPeriod = limitsObj.getRateOfChangePeriod();
		int ddIntervalSec = IntervalCodes.getIntervalSeconds(ddInterval);
		double currentROC = 0.0;
		double previousVal = Double.MAX_VALUE;

		Logger.instance().debug3("ROC =========================== ");
		Logger.instance().debug3("limitsROCPeriod =  " + limitsROCPeriod);
		Logger.instance().debug3("ddIntervalSec =  " + ddIntervalSec);
		// A rate of change is computed only when the data interval is no longer than the limits
		// period and the period exceeds 1.
		if (ddIntervalSec <= limitsROCPeriod && limitsROCPeriod > 1)
		{
			for (int i = 0; i < ts.size(); i++)
			{
				TimedVariable tv = ts.sampleAt(i);
				if (VarFlags.wasAdded(tv))
				{
					double currentVal = tv.getDoubleValue();
					int flags = tv.getFlags();
					Logger.instance().debug3("in ROC lim current value = "
						+ currentVal);
					// When the interval equals the period, the previous sample by index is the
					// comparison value.
					if (ddIntervalSec == limitsROCPeriod)
					{
						//Use the preceding sample as the previousVal.
						//This assumes the ts is sorted ascending by time.
						TimedVariable tvTmp = ts.sampleAt(i - 1);
						if (tvTmp == null)
						{
							previousVal = Double.MAX_VALUE;
						}
						else
						{
							previousVal = tvTmp.getDoubleValue();
						}
					}
					else
					{
						//Subtract limitsROCPeriod (seconds) from the current
						//TimedVariable time in seconds and call findPrev to find
						//the previousVal.
						long prevTime = tv.getTime().getTime() / 1000L
							- limitsROCPeriod;
						TimedVariable tvTmp = ts.findPrev(prevTime);
						if (tvTmp == null)
						{
							previousVal = Double.MAX_VALUE;
						}
						else
						{
							previousVal = tvTmp.getDoubleValue();
						}
					}
					//If a previousVal has been found for this record
					//we will proceed with setting the flags. Otherwise
					//just log it.
					if (previousVal != Double.MAX_VALUE)
					{
						currentROC = currentVal - previousVal;
						//Only check the absolute value to avoid setting
						//multiple defined constants to check.
						currentROC = Math.abs(currentROC);
						// The low test comes first, so a change at or below the low limit wins
						// even if it also meets the high limit.
						if (currentROC <= limitsObj.lowRateOfChange)
						{
							Logger.instance().debug3("Set lowRateOfChange = "
								+ limitsObj.lowRateOfChange);
							tv.setFlags(DataFlag.setROCLimitLevel(flags,
								256));
						}
						else if (currentROC >= limitsObj.highRateOfChange)
						{
							Logger.instance().debug3("Set highRateOfChange = "
								+ limitsObj.highRateOfChange);
							tv.setFlags(DataFlag.setROCLimitLevel(flags,
								128));
						}
						else
						{
							Logger.instance().debug3("Set GoodRateOfChange ");
							tv.setFlags(DataFlag.setROCLimitLevel(flags,
								0));
						}
					}
					else
					{
						Logger.instance().debug3(module
							+ " No previous" +
							" value exists in this TS for this " +
							" ROC Period");
					}
				}
			}
		}		
		else
		{
			Logger.instance().info(module
				+ " Can not compute ROC: " +
				"The Limits ROC Period is less than the Data " +
				"Descriptor " + "Interval.");
		}
	}


	private void resetLimitFlags(Limits limitsObj, CTimeSeries ts)
		throws NoConversionException
	{
		for (int i = 0; i < ts.size(); i++)
		{
			TimedVariable tv = ts.sampleAt(i);
			if (VarFlags.wasAdded(tv))
			{
				double currentVal = tv.getDoubleValue();
				int flags = tv.getFlags();
				Logger.instance().debug3("in lim current value = " + currentVal);
				// All three low thresholds are tested before the high ones, reject before red
				// before yellow, so the first match wins; a value in both ranges gets its low
				// level.
				if (currentVal <= limitsObj.rejectLowValue)
				{
					Logger.instance().debug3("Set rejectLowValue " +
						limitsObj.rejectLowValue);
					tv.setFlags(DataFlag.setLimitLevel(flags, DataFlag.VWL_REJECT_LOW));
				}
		
				else if (currentVal <= limitsObj.redLowValue)
				{
					Logger.instance().debug3("Set redLowValue " +
						limitsObj.redLowValue);
					tv.setFlags(DataFlag.setLimitLevel(flags, DataFlag.VWL_RED_LOW));
				}						
				else if (currentVal <= limitsObj.yellowLowValue)
				{
					Logger.instance().debug3("Set yellowLowValue " +
						limitsObj.yellowLowValue);
					tv.setFlags(DataFlag.setLimitLevel(flags, DataFlag.VWL_YELLOW_LOW));
				}						
				else if (currentVal >= limitsObj.rejectHighValue)
				{
					Logger.instance().debug3("Set rejectHighValue " +
						limitsObj.rejectHighValue);
					tv.setFlags(DataFlag.setLimitLevel(flags, DataFlag.VWL_REJECT_HIGH));
				}						
				else if (currentVal >= limitsObj.redHighValue)
				{
					Logger.instance().debug3("Set redHighValue " +
						limitsObj.redHighValue);
					tv.setFlags(DataFlag.setLimitLevel(flags, DataFlag.VWL_RED_HIGH));
				}						
				else if (currentVal >= limitsObj.yellowHighValue)
				{
					Logger.instance().debug3("Set yellowHighValue " +
						limitsObj.yellowHighValue);
					tv.setFlags(DataFlag.setLimitLevel(flags, DataFlag.VWL_YELLOW_HIGH));
				}
				else
				{
					Logger.instance().debug3("Set greenValue ");
					tv.setFlags(DataFlag.setLimitLevel(flags, DataFlag.VWL_GREEN));
				}
			}
		}
	}
	
	public void setNumberOfValuesInChart(CTimeSeries correctedTs,
		TsCorrectionsPanel parent)
	{
		int rejectCounter = 0;
		int missingCounter = 0;
		int redCriticalCounter = 0;
		int yellowWarningCounter = 0;
		int greenGoodCounter = 0;
		
		String interval = correctedTs.getInterval();
		//if seconds equals 0 this will indicate an irregular TS 
		int seconds = IntervalCodes.getIntervalSeconds(interval);
	
		// Interval length 0 means an irregular series: each sample is counted by its flags with no
		// gap counting.
		if(seconds == 0)//irregular
		for (int i = 0; i < correctedTs.size(); i++)
		{
			TimedVariable tv = correctedTs.sampleAt(i);
	
			int flags = tv.getFlags();
			//Determine the number of rejected values
			if ((flags & DataFlag.REV_LEVEL_MASK) == DataFlag.RL_REJECTED)
			{
				rejectCounter++;
			}
			//Determine the number of missing (empty) values
			else if ((flags & 0xf0000000) == 0x40000000)
			{
				missingCounter++;
			}
			//Determine the number of red&critical values
			else if (((flags & DataFlag.CL_WARNING_MASK) == DataFlag.CL_RED_HIGH)
				|| ((flags & DataFlag.CL_WARNING_MASK) == DataFlag.CL_RED_LOW)
			 	|| ((flags & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_RED_HIGH)
			 	|| ((flags & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_RED_LOW))
			{
				redCriticalCounter++;
			}
			//Determine the number of yellow&warning values
			else if (((flags & DataFlag.CL_WARNING_MASK) == DataFlag.CL_YELLOW_HIGH)
				|| ((flags & DataFlag.CL_WARNING_MASK) == DataFlag.CL_YELLOW_LOW)
			 	|| ((flags & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_YELLOW_HIGH)
			 	|| ((flags & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_YELLOW_LOW))
			{
				yellowWarningCounter++;
			}
			else 
	        {
	        	greenGoodCounter++;
	        }
	    }
	
	
	
		else {//Regular Time Series
			// Slots are reckoned from the "from" date in whole seconds; slot nn ends at now +
			// nn*seconds + seconds/2.
			long now = parent.getDateTimeCalendarFrom().
				getDate().getTime() / 1000;
			int n = 0; //index of the first sample
			int nn = 0; //index of the current interval slot
			// The regular branch reads sample 0 without a size check, so the series must not be
			// empty here.
			TimedVariable tv0 = correctedTs.sampleAt(n);
			
			//Count the empty slots before the first sample
			 while (tv0.getTime().after(new Date((now + (long) nn * seconds  + seconds / 2) * 1000)))
			 {
				 missingCounter++;
				 nn++;
			 }
			 
			for (int i = n; i < correctedTs.size(); i++)
			{
				
				TimedVariable tv = correctedTs.sampleAt(i);
				
				
				// Gaps between samples are counted as missing in the same way before the sample is
				// classified.
				while (tv.getTime().after(new Date((now + (long) nn * seconds  + seconds/2) * 1000)))
				{
					missingCounter++;
					nn++;
				}
				
				int flags = tv.getFlags();
				//Determine the number of rejected values
				if ((flags & DataFlag.REV_LEVEL_MASK) == DataFlag.RL_REJECTED)
				{
					rejectCounter++;
				}
				//Determine the number of missing (empty) values
				else if ((flags & 0xf0000000) == 0x40000000)
				{
					missingCounter++;
				}
				//Determine the number of red&critical values
				else if (((flags & DataFlag.CL_WARNING_MASK) == DataFlag.CL_RED_HIGH)
					|| ((flags & DataFlag.CL_WARNING_MASK) == DataFlag.CL_RED_LOW)
				 	|| ((flags & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_RED_HIGH)
				 	|| ((flags & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_RED_LOW))
				{
					redCriticalCounter++;
				}
				//Determine the number of yellow&warning values
				else if (((flags & DataFlag.CL_WARNING_MASK) == DataFlag.CL_YELLOW_HIGH)
					|| ((flags & DataFlag.CL_WARNING_MASK) == DataFlag.CL_YELLOW_LOW)
				 	|| ((flags & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_YELLOW_HIGH)
				 	|| ((flags & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_YELLOW_LOW))
				{
					yellowWarningCounter++;
				}
				else 
		        {
		        	greenGoodCounter++;
		        }
				// Each sample fills one slot.
				nn++;
		    }
			//Count the empty slots after the last sample
			while (parent.getDateTimeCalendarTo().
					getDate().after(new Date((now + (long) nn * seconds + seconds / 2) * 1000)))
			{
				missingCounter++;
				nn++;
			}
		}
		// Every sample and empty slot lands in exactly one of the five counters.
		parent.setNumsPlotInChart(rejectCounter, missingCounter,
			redCriticalCounter, yellowWarningCounter, greenGoodCounter);
	}
	
	//Logs the flags and values of each sample for debugging
	private void debugTsOnRunComp(CTimeSeries ts)
	{
		for (int i = 0; i < ts.size(); i++)
		{
			TimedVariable tv = ts.sampleAt(i);
			if (VarFlags.wasAdded(tv))
			{
				Logger.instance().debug3(module + " DB_Added was set " +
					tsDb.flags2LimitCodes(tv.getFlags()));
				Logger.instance().debug3(module + " DB_Added was set " +
					"flag value 0x" + Integer.toHexString(tv.getFlags()));
				try
				{
					Logger.instance().debug3(module + " value after run comp = " +
						tv.getDoubleValue());
				}
				catch (NoConversionException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				Logger.instance().debug3(module +" DB_added not set" +
					" value after run comp = " + tv.getStringValue());
				Logger.instance().debug3(module +" DB_Added not set flag value 0x" +
					Integer.toHexString(tv.getFlags()));
			}
		}
		//this debug msg reports on the end of the test for the ts
		Logger.instance().debug3("IN runComp time series after run comp");
	}
}
