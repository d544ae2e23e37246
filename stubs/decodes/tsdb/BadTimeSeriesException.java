// Stand-in for decodes.tsdb.BadTimeSeriesException: Checked exception for a time series that cannot be used.
package decodes.tsdb;

/** Checked exception for a time series that cannot be used. */
public class BadTimeSeriesException extends TsdbException
{
	/**
	 * @param msg the message
	 */
	public BadTimeSeriesException(String msg)
	{
		super(msg);
	}
}
