// Stand-in for decodes.tsdb.DataCollection: a list of time series with a task-list handle.
package decodes.tsdb;

import java.util.ArrayList;

/** A collection of time series, e.g. the new data read for an application. */
public class DataCollection
{
	private ArrayList<CTimeSeries> tsList = new ArrayList<CTimeSeries>();
	private RecordRangeHandle tasklistHandle = null;

	/**
	 * @param ts the series to add
	 * @throws DuplicateTimeSeriesException if a series with the same id is already held
	 */
	public void addTimeSeries(CTimeSeries ts)
		throws DuplicateTimeSeriesException
	{
		if (getTimeSeries(ts.getSDI(), null, null) != null)
			throw new DuplicateTimeSeriesException("Time series sdi=" + ts.getSDI() + " already in collection");
		tsList.add(ts);
	}

	/** @return the live list of series */
	public ArrayList<CTimeSeries> getAllTimeSeries() { return tsList; }

	/**
	 * @param sdi the time-series id
	 * @param interval interval code, null = any
	 * @param tabsel table selector, null = any
	 * @return the matching series, or null
	 */
	public CTimeSeries getTimeSeries(int sdi, String interval, String tabsel)
	{
		for(CTimeSeries ts : tsList)
			if (ts.getSDI() == sdi
			 && (interval == null || interval.equals(ts.getInterval()))
			 && (tabsel == null || tabsel.equals(ts.getTableSelector())))
				return ts;
		return null;
	}

	/** @param h the task-list records this data came from */
	public void setTasklistHandle(RecordRangeHandle h) { tasklistHandle = h; }

	/** @return the task-list records this data came from */
	public RecordRangeHandle getTasklistHandle() { return tasklistHandle; }
}
