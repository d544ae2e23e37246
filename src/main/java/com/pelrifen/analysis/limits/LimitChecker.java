package com.pelrifen.analysis.limits;

import com.pelrifen.analysis.alarms.AlarmAssertion;
import com.pelrifen.analysis.alarms.AlarmDbCache;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.DataFlag;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.db.EngineeringUnit;
import decodes.tsdb.DbIoException;
import decodes.tsdb.ParmRef;
import decodes.tsdb.algo.AW_AlgorithmBase;

import java.text.NumberFormat;
import java.util.Date;

/**
 * This class encapsulates common functionality of the limit checkers.
 */
public abstract class LimitChecker
	extends AW_AlgorithmBase
{
	/**
	 * Shared by every subclass and every instance; formats messages with at most three fraction
	 * digits, e.g. 1.23456 becomes "1.235".
	 */
	protected static NumberFormat numfmt;
	
	/** Ignore alarms if not current */
	public final long CURRENT_DATA_THRESHOLD_MS = 60L*24*3600*1000L;
	
	static
	{
		numfmt = NumberFormat.getNumberInstance();
		numfmt.setMaximumFractionDigits(3);
	}
	
	/**
	 * Call this method by subclasses to assert system alarms.
	 * @param flagVal the FlagValue bit to set in the computation output.
	 * @param lseverityId the severity Id from the user-configured property. -1 means 'none'.
	 * @param mask the group of flag bits that flagVal belongs to.
	 * @param msg the text of the alarm message to include in the assertion.
	 */
	protected void assertAlarm(int flagVal, long lseverityId, int mask, String msg)
	{
		// Severity ids arrive as long properties and are narrowed to int here; -1 is kept as -1.
		int severityId = (int)lseverityId;
		int curflags = getInputFlagBits("input");
		debug3("assertAlarm setting flagVal=" + flagVal + ", curflags=" + curflags 
			+ ", severityId=" +  severityId + ", msg='" + msg + "'");
		// Only the bits under the mask are compared, so flags outside the group never block a
		// change. If the group already holds flagVal, nothing is written or asserted.
		if ((curflags & mask) == flagVal)
		{
			debug3("assertAlarm No change to flags -- doing nothing else.");
			return;
		}

		Date assertTime = _timeSliceBaseTime;
		long now = System.currentTimeMillis();
		// Compared against the wall clock, not the newest data, so reprocessing old data never
		// raises alarms.
		if (now - assertTime.getTime() > CURRENT_DATA_THRESHOLD_MS)
		{
			debug3("assertAlarm assertTime '" + assertTime + "' too old, doing nothing else.");
			return;
		}
		
		// Flags are set even when no severity is configured; only the alarm table sync depends on
		// severityId. The group is cleared first, as its bits form one code.
		clearInputFlagBits("input", mask);
		setInputFlagBits("input", flagVal);
		if (severityId != -1)
		{
			// Sync alarm with the AlarmAssertion table.
			AlarmDbCache adc = AlarmDbCache.getInstance((TempestTsdb)tsdb);
			ParmRef parmRef = getParmRef("input");
			int dataId = parmRef.compParm.getSiteDataTypeId();
			AlarmAssertion aa = adc.getAssertion(dataId, mask);
			// The severity color is taken from the masked bits only, so the same mask must be used
			// when comparing with the existing assertion below.
			int sevcol = DataFlag.getSeverityColor(flagVal & mask);
			debug3("severity color=" + sevcol);
			DataDescriptor dd = (DataDescriptor)parmRef.timeSeries.getDbMetaData();
			try { ((TempestTsdb)tsdb).setTsExtraFields(parmRef.timeSeries, dd); } 
			catch(DbIoException ex) {}

			if (aa != null)
			{
				debug3("an assertion exists");
				// An assertion with the same masked bits is left alone, which keeps its original
				// assert time and message.
				if ((flagVal & mask) == (aa.getFlagValue() & mask))
				{
					debug3("assertion is the same -- will do nothing.");
					return; // already asserted.
				}
				// The old assertion is dismissed only when the new one is less severe and not
				// older, so a late, out-of-order value cannot cancel a newer alarm.
				if (sevcol < DataFlag.getSeverityColor(aa.getFlagValue() & mask) && 
					assertTime.compareTo(aa.getAssertTime()) >= 0)
				{
					debug3("new assertion is less severe - dismissing old assertion.");
					adc.dismissAlarm(dd, mask, assertTime);
				}
				// fall through to make a new assertion; the cached one keeps its values for history.
			}
			else
				debug3("new assertion & no existing one.");
			aa = new AlarmAssertion();
			aa.setDataId(dataId);
			aa.setDataDescriptor(dd);
			// Color 0 adds no prefix, 1 adds "WARNING: ", and any other value adds "CRITICAL: ".
			String prefix = (sevcol == 0 ? "" : (sevcol == 1 ? "WARNING: " : "CRITICAL: ")) 
				+ dd.getDescriptiveName() + " ";
			String suffix = "";
			EngineeringUnit eu = dd.getEU();
			if (eu != null)
				suffix = " " + eu.abbr;
			aa.setSourceId(comp.getDataSourceId());
			aa.setSeverityId(severityId);
			aa.setFlagValue(flagVal);
			aa.setAssertTime(assertTime);
			aa.setMessage(prefix + msg + suffix);
			// This check must come after the fields are filled in, because wasDismissed judges the
			// assertion as fully populated.
			if (adc.wasDismissed(aa))
			{
				info("Ignoring retriggered alarm on redundant data");
				return;
			}
			debug3("making assertion");
			adc.makeAssertion(aa, mask);
		}
	}

	@Override
	public void shutdown()
	{
		// A null cache is tolerated here, unlike in assertAlarm and clearAlarms.
		AlarmDbCache adc = AlarmDbCache.getInstance((TempestTsdb)tsdb);
		if (adc != null)
			adc.shutdown();
	}

	/**
	 * Clears the masked flag bits on every call, then dismisses the stored assertion only if this
	 * slice is not older than it.
	 */
	protected void clearAlarms(int mask)
	{
		getInputFlagBits("input");
		clearInputFlagBits("input", mask);

		Date clearTime = _timeSliceBaseTime;
AlarmDbCache adc = AlarmDbCache.getInstance((TempestTsdb)tsdb);
ParmRef parmRef = getParmRef("input");
int dataId = parmRef.compParm.getSiteDataTypeId();
AlarmAssertion aa = adc.getAssertion(dataId, mask);
if (aa != null)
{
	// An older slice leaves a newer assertion standing; the dismissal is stamped with the slice
	// time.
	if (clearTime.compareTo(aa.getAssertTime()) >= 0)
	{
		DataDescriptor dd = (DataDescriptor)parmRef.timeSeries.getDbMetaData();
		try { ((TempestTsdb)tsdb).setTsExtraFields(parmRef.timeSeries, dd); } 
		catch(DbIoException ex) {}
		
		debug3("Clearing alarms for " + dd.getDisplayName());
		adc.dismissAlarm(dd, mask, clearTime);
	}
}
	}

}
