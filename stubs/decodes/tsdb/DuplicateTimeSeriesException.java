// Stand-in for decodes.tsdb.DuplicateTimeSeriesException: Checked exception for a time series already in a collection.
package decodes.tsdb;

/** Checked exception for a time series already in a collection. */
public class DuplicateTimeSeriesException extends TsdbException
{
	/**
	 * @param msg the message
	 */
	public DuplicateTimeSeriesException(String msg)
	{
		super(msg);
	}
}
