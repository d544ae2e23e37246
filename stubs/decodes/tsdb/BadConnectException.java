// Stand-in for decodes.tsdb.BadConnectException: Checked exception for a failed database connection.
package decodes.tsdb;

/** Checked exception for a failed database connection. */
public class BadConnectException extends TsdbException
{
	/**
	 * @param msg the message
	 */
	public BadConnectException(String msg)
	{
		super(msg);
	}
}
