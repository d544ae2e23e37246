// Stand-in for decodes.tsdb.TimeSeriesGroup: a named group of time series.
package decodes.tsdb;

/** A named group of time series. */
public interface TimeSeriesGroup
{
	/** @return the group id */
	public int getGroupId();

	/** @return the group name */
	public String getGroupName();
}
