package com.pelrifen.analysis.limits;

import decodes.tsdb.DbCompException;

/**
@Algorithm
Limits_on_Value


Computes assertions for limits on a value.

@Input input the value to check

@Property redHighSeverityId Severity Id assigned to red high alarm (critical).

@Property redHighValue Exceeding this limit will cause a critical high alarm.
@DefaultValue redHighValue MAX

@Property redLowSeverityId Severity Id assigned to critical low alarm.

@Property redLowValue Going below this limit will cause a critical low alarm.
@DefaultValue redLowValue MIN

@Property rejectHighValue Exceeding this limit will cause a reject high alarm.
@DefaultValue rejectHighValue MAX

@Property rejectLowValue Going below this limit will cause a reject low alarm.
@DefaultValue rejectLowValue MIN

@Property yellowHighSeverityId Severity Id assigned to warning alarm.

@Property yellowHighValue Exceeding this limit will cause a warning alarm.
@DefaultValue yellowHighValue MAX

@Property yellowLowSeverityId Severity Id assigned to low warning alarm.

@Property yellowLowValue Going below this limit will cause a low warning alarm.
@DefaultValue yellowLowValue MIN
 */
public class LimitsOnValue
	extends LimitChecker
{
	String _inputNames[] = {"input" };
	String _outputNames[] = {};
	public double input;

	public long redHighSeverityId = -1;
	public double redHighValue = Double.MAX_VALUE;
	public long redLowSeverityId = -1;
	public double redLowValue = Double.NEGATIVE_INFINITY;
	/**
	 * Reject limits have no severity property; they always pass -1, so they only set flags and
	 * never write to the alarm table.
	 */
	public double rejectHighValue = Double.MAX_VALUE;
	public double rejectLowValue = Double.NEGATIVE_INFINITY;
	public long yellowHighSeverityId = -1;
	public double yellowHighValue = Double.MAX_VALUE;
	public long yellowLowSeverityId = -1;
	public double yellowLowValue = Double.NEGATIVE_INFINITY;
	String _propertyNames[] = { "redHighSeverityId", "redHighValue", 
		"redLowSeverityId", "redLowValue", "rejectHighValue", "rejectLowValue", 
		"yellowHighSeverityId", "yellowHighValue", "yellowLowSeverityId", 
		"yellowLowValue"};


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
		debug3("LimitsOnValue.doAWTimeSlice slice=" + _timeSliceBaseTime + ", input=" + input);
		debug2("LimitsOnValue.doAWTimeSlice: rejectLowValue " + rejectLowValue);
		debug3("LimitsOnValue.doAWTimeSlice: yellowLowValue " + yellowLowValue);
		String istr = numfmt.format(input);
		// The order sets precedence: all low limits, from reject to red to yellow, then all high
		// limits in the same order. Each test is inclusive. The chain expects reject <= red <=
		// yellow on the low side and the mirror on the high side; otherwise a tighter limit hides
		// a looser one.
		if (input <= rejectLowValue)
		{
			debug3("Reject Low: value=" + input + ", limit=" + rejectLowValue);
			// Every case uses mask 112, so each asserted level replaces whatever level was
			// previously flagged in this group.
			assertAlarm(12368, -1, 112, 
				"Value " + istr + " below reject limit of " + rejectLowValue);
		}
		else if (input <= redLowValue)
		{
			assertAlarm(64, redLowSeverityId, 112, 
				"Value " + istr + " below critical limit of " + redLowValue);
		}
		else if (input <= yellowLowValue)
		{
			assertAlarm(48, yellowLowSeverityId, 112, 
				"Value " + istr + " below warning limit of " + yellowLowValue);
		}
		else if (input >= rejectHighValue)
		{
			assertAlarm(12384, -1, 112, 
				"Value " + istr + " exceeds reject limit of " + rejectHighValue);
		}
		else if (input >= redHighValue)
		{
			assertAlarm(32, redHighSeverityId, 112, 
				"Value " + istr + " exceeds critical limit of " + redHighValue);
		}
		else if (input >= yellowHighValue)
		{
			assertAlarm(16, yellowHighSeverityId, 112, 
				"Value " + istr + " exceeds warning limit of " + yellowHighValue);
		}
		else
		{
			debug3("No limits exceeded, clearing value warning bits.");
			// Reached only when the value is strictly inside every limit; it clears all of group
			// 112 at once.
			clearAlarms(112);
		}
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
