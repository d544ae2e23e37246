// Stand-in for decodes.tsdb.NoSuchObjectException: Checked exception for a database object that is not found.
package decodes.tsdb;

/** Checked exception for a database object that is not found. */
public class NoSuchObjectException extends TsdbException
{
	/**
	 * @param msg the message
	 */
	public NoSuchObjectException(String msg)
	{
		super(msg);
	}
}
