package com.pelrifen.analysis.limits;

import decodes.tsdb.DbCompException;

/**
@Algorithm
Limits_on_ROC_15min


Computes assertions for limits on a 15-minute rate of change.

@Input input rate of change value.

@Property rateOfChangeSeverityId Severity Id assigned to this ROC alarm.

@Property highRateOfChange Exceeding this limit will cause a high alarm.
@DefaultValue highRateOfChange MAX

@Property lowRateOfChange Going below this limit will cause a low limit alarm.
@DefaultValue lowRateOfChange MIN
 */
public class LimitsOnROC_15min
	extends LimitChecker
{
	String _inputNames[] = {"input" };
	String _outputNames[] = {};
	public double input;

	public long rateOfChangeSeverityId = -1;
	public double highRateOfChange = Double.MAX_VALUE;
	/**
	 * With these defaults no alarm fires until a limit is configured. The comparisons are
	 * inclusive, so a value equal to a limit triggers.
	 */
	public double lowRateOfChange = Double.NEGATIVE_INFINITY;
	String _propertyNames[] = { "rateOfChangeSeverityId", "highRateOfChange", 
		"lowRateOfChange"};


	@Override
	protected void initAWAlgorithm()
		throws DbCompException
	{
		_awAlgoType = AWAlgoType.TIME_SLICE;
	}

	@Override
	protected void beforeTimeSlices()
		throws DbCompException
	{
	}

	@Override
	protected void doAWTimeSlice()
		throws DbCompException
	{
		String istr = numfmt.format(input);
		// Low is tested before high, so if the limits overlap a value that meets both raises only
		// the low alarm. Mask 384 = 256 | 128 covers both flags, so each one replaces the other.
		if (input <= lowRateOfChange)
			assertAlarm(256, rateOfChangeSeverityId, 
				384, "Low rate-of-change " + istr + " less than limit of " + lowRateOfChange);
		else if (input >= highRateOfChange)
			assertAlarm(128, rateOfChangeSeverityId, 
				384, "High rate-of-change " + istr + " more than limit of " + highRateOfChange);
		else
			clearAlarms(384);
	}

	@Override
	protected void afterTimeSlices()
	{
	}

	@Override
	public String[] getInputNames()
	{
		return _inputNames;
	}

	@Override
	public String[] getOutputNames()
	{
		return _outputNames;
	}

	@Override
	public String[] getPropertyNames()
	{
		return _propertyNames;
	}

}
