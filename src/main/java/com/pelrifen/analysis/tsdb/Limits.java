/*
 * Holds the alarm and screening limits for a single data ID: red, yellow and reject thresholds on
 * the high and low side, a severity id for each red and yellow threshold, rate-of-change
 * thresholds with their period and severity, enable flags, seasonal strings and two computation
 * references. Thresholds that have not been set keep sentinel constants, and valueLimitsDefined
 * and rocLimitsDefined test against those sentinels. Most fields are public and also have getters
 * and setters, so direct access and accessor calls change the same state.
 */
package com.pelrifen.analysis.tsdb;

import decodes.tsdb.DbComputation;

import java.util.Date;

/**
 * Data class for limits. Contains limits for one data ID.
 */
public class Limits
{
	/**
	 * Private, unlike most fields, so the data ID changes only through the constructor or
	 * setDataId.
	 */
	private int dataId;
	public double redHighValue;
	public int redHighSeverityId;
	public double redLowValue;
	public int redLowSeverityId;
	public double yellowHighValue;
	public int yellowHighSeverityId;
	public double yellowLowValue;
	public int yellowLowSeverityId;
	public double rejectHighValue;
	public double rejectLowValue;
	public double highRateOfChange;
	public double lowRateOfChange;
	public int rateOfChangePeriod;
	public int rateOfChangeSeverityId;
	public boolean rocLimitsEnabled;
	public boolean valueLimitsEnabled;
	
	/**
	 * Sentinel for an unset high-side threshold; a high value equal to it counts as not defined.
	 */
	public static final double UNDEFINED_HIGH = Double.MAX_VALUE;
	/**
	 * Sentinel for an unset low-side threshold. It is negative infinity, while the high sentinel
	 * is the largest finite double, and both are tested with exact equality.
	 */
	public static final double UNDEFINED_LOW = Double.NEGATIVE_INFINITY;

	/** Value comparison computation */
	public DbComputation valueComp;
	
	/** Rate of Change comparison computation */
	public DbComputation rocComp;

	/** Seasonal period name, start date, endDate */
	public String seasonName, seasonStartDate, seasonEndDate;
	
	/**
	 * Held as a plain string; nothing in this class parses it.
	 */
	public String seasonTz;
	
	/** Limit state. */
	private int limitState;
	/**
	 * These dates and limitState are not set by the constructor, so they start as null and 0 until
	 * their setters are called.
	 */
	private Date startDate, endDate;


	/**
	 * Every threshold starts at its sentinel, every severity id at -1, both enable flags false and
	 * both computations null, so a new object reports false from valueLimitsDefined and from
	 * rocLimitsDefined.
	 */
	public Limits(int dataId)
	{
		this.dataId = dataId;
		redHighValue = UNDEFINED_HIGH;
		redHighSeverityId = -1;
		redLowValue = UNDEFINED_LOW;
		redLowSeverityId = -1;
		yellowHighValue = UNDEFINED_HIGH;
		yellowHighSeverityId = -1;
		yellowLowValue = UNDEFINED_LOW;
		yellowLowSeverityId = -1;
		rejectHighValue = UNDEFINED_HIGH;
		rejectLowValue = UNDEFINED_LOW;
		highRateOfChange = UNDEFINED_HIGH;
		lowRateOfChange = UNDEFINED_LOW;
		// Defaults to 300; this class does not fix its unit.
		rateOfChangePeriod = 300;
		rateOfChangeSeverityId = -1;
		rocLimitsEnabled = false;
		valueLimitsEnabled = false;
		valueComp = null;
		rocComp = null;
	}

	public int getDataId()
	{
		return dataId;
	}

	public void setDataId(int dataId)
	{
		this.dataId = dataId;
	}

	/**
	 * True as soon as any of the six value thresholds leaves its sentinel. For example, calling
	 * setRedHighValue(100.0) on a new object makes this return true even though valueLimitsEnabled
	 * is still false.
	 */
	public boolean valueLimitsDefined()
	{
		return redHighValue != UNDEFINED_HIGH
			|| redLowValue != UNDEFINED_LOW
			|| yellowHighValue != UNDEFINED_HIGH 
			|| yellowLowValue != UNDEFINED_LOW
			|| rejectHighValue != UNDEFINED_HIGH 
			|| rejectLowValue != UNDEFINED_LOW;
	}

	/**
	 * True if either rate threshold has been moved off its sentinel. The period and severity are
	 * not checked, so changing only those leaves this false.
	 */
	public boolean rocLimitsDefined()
	{
		return highRateOfChange != UNDEFINED_HIGH
			|| lowRateOfChange != UNDEFINED_LOW;
	}

	public double getRedHighValue()
	{
		return redHighValue;
	}

	public void setRedHighValue(double redHighValue)
	{
		this.redHighValue = redHighValue;
	}
	
	public int getRedHighSeverityId()
	{
		return redHighSeverityId;
	}
	
	public void setRedHighSeverityId(int x)
	{
		redHighSeverityId = x;
	}

	public double getRedLowValue()
	{
		return redLowValue;
	}

	public int getRedLowSeverityId()
	{
		return redLowSeverityId;
	}

	public void setRedLowSeverityId(int x)
	{
		redLowSeverityId = x;
	}

	public void setRedLowValue(double redLowValue)
	{
		this.redLowValue = redLowValue;
	}

	public double getYellowHighValue()
	{
		return yellowHighValue;
	}

	public void setYellowHighValue(double yellowHighValue)
	{
		this.yellowHighValue = yellowHighValue;
	}

	public int getYellowHighSeverityId()
	{
		return yellowHighSeverityId;
	}
	
	public void setYellowHighSeverityId(int x)
	{
		yellowHighSeverityId = x;
	}

	public double getYellowLowValue()
	{
		return yellowLowValue;
	}

	public void setYellowLowValue(double yellowLowValue)
	{
		this.yellowLowValue = yellowLowValue;
	}

	public int getYellowLowSeverityId()
	{
		return yellowLowSeverityId;
	}

	public void setYellowLowSeverityId(int x)
	{
		yellowLowSeverityId = x;
	}

	public double getRejectHighValue()
	{
		return rejectHighValue;
	}

	public void setRejectHighValue(double rejectHighValue)
	{
		this.rejectHighValue = rejectHighValue;
	}

	public double getRejectLowValue()
	{
		return rejectLowValue;
	}

	public void setRejectLowValue(double rejectLowValue)
	{
		this.rejectLowValue = rejectLowValue;
	}

	public int getRateOfChangePeriod()
	{
		return rateOfChangePeriod;
	}

	public void setRateOfChangePeriod(int x)
	{
		this.rateOfChangePeriod = x;
	}


	public int getRateOfChangeSeverityId()
	{
		return rateOfChangeSeverityId;
	}

	public void setRateOfChangeSeverityId(int x)
	{
		rateOfChangeSeverityId = x;
	}

	public boolean getRocLimitsEnabled()
	{
		return rocLimitsEnabled;
	}

	/**
	 * Enabling is separate from defining, so a caller may set this true while rocLimitsDefined
	 * still returns false.
	 */
	public void setRocLimitsEnabled(boolean tf)
	{
		rocLimitsEnabled = tf;
	}

	public boolean getValueLimitsEnabled()
	{
		return valueLimitsEnabled;
	}

	public void setValueLimitsEnabled(boolean tf)
	{
		valueLimitsEnabled = tf;
	}

	public double getLowRateOfChange()
	{
		return lowRateOfChange;
	}

	public void setLowRateOfChange(double x)
	{
		lowRateOfChange = x;
	}
	
	public double getHighRateOfChange()
	{
		return highRateOfChange;
	}

	public void setHighRateOfChange(double x)
	{
		highRateOfChange = x;
	}

	public String getSeasonName()
	{
		return seasonName;
	}

	public void setSeasonName(String seasonName)
	{
		this.seasonName = seasonName;
	}

	public String getSeasonStartDate()
	{
		return seasonStartDate;
	}

	public void setSeasonStartDate(String seasonStartDate)
	{
		this.seasonStartDate = seasonStartDate;
	}

	public String getSeasonEndDate()
	{
		return seasonEndDate;
	}

	public void setSeasonEndDate(String seasonEndDate)
	{
		this.seasonEndDate = seasonEndDate;
	}

	public String getSeasonTz()
	{
		return seasonTz;
	}

	public void setSeasonTz(String seasonTz)
	{
		this.seasonTz = seasonTz;
	}

	public int getLimitState()
	{
		return limitState;
	}

	public void setLimitState(int limitState)
	{
		this.limitState = limitState;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}
	
}
