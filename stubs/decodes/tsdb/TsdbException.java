// Stand-in for decodes.tsdb.TsdbException: Checked exception for time-series database errors.
package decodes.tsdb;

/** Checked exception for time-series database errors. */
public class TsdbException extends Exception
{
	/**
	 * @param msg the message
	 */
	public TsdbException(String msg)
	{
		super(msg);
	}
}
