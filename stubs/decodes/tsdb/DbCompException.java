// Stand-in for decodes.tsdb.DbCompException: Checked exception for a computation failure.
package decodes.tsdb;

/** Checked exception for a computation failure. */
public class DbCompException extends TsdbException
{
	/**
	 * @param msg the message
	 */
	public DbCompException(String msg)
	{
		super(msg);
	}
}
