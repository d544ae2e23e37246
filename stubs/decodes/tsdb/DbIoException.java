// Stand-in for decodes.tsdb.DbIoException: Checked exception for a database read or write failure.
package decodes.tsdb;

/** Checked exception for a database read or write failure. */
public class DbIoException extends TsdbException
{
	/**
	 * @param msg the message
	 */
	public DbIoException(String msg)
	{
		super(msg);
	}
}
