// Stand-in for decodes.tsdb.CTimeSeries: a time series of samples kept in time order.
package decodes.tsdb;

import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * A time series in memory: its id, interval and table selector, and the samples in time order.
 * Adding a sample at a time already held replaces the old sample.
 */
public class CTimeSeries
{
	private int sdi;
	private String interval;
	private String tableSelector;
	private String unitsAbbr = null;
	private String displayName = null;
	private Object dbMetaData = null;
	private int modelRunId = -1;
	private ArrayList<TimedVariable> samples = new ArrayList<TimedVariable>();
	private ArrayList<Integer> taskListRecNums = new ArrayList<Integer>();
	private HashSet<Integer> dependentCompIds = new HashSet<Integer>();

	/**
	 * @param sdi the time-series id
	 * @param interval the interval code
	 * @param tableSelector the table selector
	 */
	public CTimeSeries(int sdi, String interval, String tableSelector)
	{
		this.sdi = sdi;
		this.interval = interval;
		this.tableSelector = tableSelector;
	}

	/** @return the time-series id */
	public int getSDI() { return sdi; }

	/** @param sdi the time-series id */
	public void setSDI(int sdi) { this.sdi = sdi; }

	/** @return the number of samples */
	public int size() { return samples.size(); }

	/**
	 * @param i index
	 * @return the sample at the index, null when out of range
	 */
	public TimedVariable sampleAt(int i)
	{
		return i >= 0 && i < samples.size() ? samples.get(i) : null;
	}

	/**
	 * Adds a sample in time order; a sample with the same time is replaced.
	 * @param tv the sample
	 */
	public void addSample(TimedVariable tv)
	{
		long t = tv.getTime().getTime();
		int i = samples.size();
		while(i > 0 && samples.get(i-1).getTime().getTime() > t)
			i--;
		if (i > 0 && samples.get(i-1).getTime().getTime() == t)
			samples.set(i-1, tv);
		else
			samples.add(i, tv);
	}

	/** Sorts the samples by time. */
	public void sort()
	{
		samples.sort((a, b) -> a.getTime().compareTo(b.getTime()));
	}

	/**
	 * @param sec a time in seconds since 1970
	 * @param fudgeSec tolerance in seconds
	 * @return the sample closest to the time within the tolerance, or null
	 */
	public TimedVariable findWithin(long sec, int fudgeSec)
	{
		TimedVariable best = null;
		long bestDiff = Long.MAX_VALUE;
		for(TimedVariable tv : samples)
		{
			long diff = Math.abs(tv.getTime().getTime() / 1000L - sec);
			if (diff <= fudgeSec && diff < bestDiff)
			{
				best = tv;
				bestDiff = diff;
			}
		}
		return best;
	}

	/**
	 * @param sec a time in seconds since 1970
	 * @return the last sample at or before the time, or null
	 */
	public TimedVariable findPrev(long sec)
	{
		TimedVariable ret = null;
		for(TimedVariable tv : samples)
			if (tv.getTime().getTime() / 1000L <= sec)
				ret = tv;
		return ret;
	}

	/** @return the interval code */
	public String getInterval() { return interval; }

	/** @param interval the interval code */
	public void setInterval(String interval) { this.interval = interval; }

	/** @return the table selector */
	public String getTableSelector() { return tableSelector; }

	/** @return the units abbreviation */
	public String getUnitsAbbr() { return unitsAbbr; }

	/** @param unitsAbbr the units abbreviation */
	public void setUnitsAbbr(String unitsAbbr) { this.unitsAbbr = unitsAbbr; }

	/** @return the display name */
	public String getDisplayName() { return displayName; }

	/** @param displayName the display name */
	public void setDisplayName(String displayName) { this.displayName = displayName; }

	/** @return a name for messages: the display name, else the id */
	public String getNameString()
	{
		return displayName != null ? displayName : ("sdi=" + sdi);
	}

	/** @return the database's own description of this series */
	public Object getDbMetaData() { return dbMetaData; }

	/** @param md the database's own description of this series */
	public void setDbMetaData(Object md) { dbMetaData = md; }

	/** @param id the model run id */
	public void setModelRunId(int id) { modelRunId = id; }

	/** @param recNum a task-list record number that fed this series */
	public void addTaskListRecNum(int recNum) { taskListRecNums.add(recNum); }

	/** @param compId a computation that depends on this series */
	public void addDependentCompId(int compId) { dependentCompIds.add(compId); }

	/**
	 * @param dflt returned when no numeric sample lies in the range
	 * @param start range start (null = open)
	 * @param end range end (null = open)
	 * @return the smallest numeric value in the range
	 */
	public double getMinValue(double dflt, Date start, Date end)
	{
		return extreme(dflt, start, end, false);
	}

	/**
	 * @param dflt returned when no numeric sample lies in the range
	 * @param start range start (null = open)
	 * @param end range end (null = open)
	 * @return the largest numeric value in the range
	 */
	public double getMaxValue(double dflt, Date start, Date end)
	{
		return extreme(dflt, start, end, true);
	}

	private double extreme(double dflt, Date start, Date end, boolean max)
	{
		boolean found = false;
		double ret = dflt;
		for(TimedVariable tv : samples)
		{
			if ((start != null && tv.getTime().before(start)) || (end != null && tv.getTime().after(end)))
				continue;
			try
			{
				double d = tv.getDoubleValue();
				if (!found || (max ? d > ret : d < ret))
					ret = d;
				found = true;
			}
			catch(NoConversionException ex) {}
		}
		return ret;
	}
}
