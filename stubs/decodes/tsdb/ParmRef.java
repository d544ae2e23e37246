// Stand-in for decodes.tsdb.ParmRef: a computation parameter with its time series.
package decodes.tsdb;

/** Links a computation parameter to the time series it reads or writes. */
public class ParmRef
{
	/** The computation parameter. */
	public DbCompParm compParm;
	/** The time series of the parameter. */
	public CTimeSeries timeSeries;

	/**
	 * @param compParm the computation parameter
	 * @param timeSeries its time series
	 */
	public ParmRef(DbCompParm compParm, CTimeSeries timeSeries)
	{
		this.compParm = compParm;
		this.timeSeries = timeSeries;
	}
}
