// Stand-in for decodes.tsdb.ConstraintException: Checked exception for a database constraint that blocks an operation.
package decodes.tsdb;

/** Checked exception for a database constraint that blocks an operation. */
public class ConstraintException extends TsdbException
{
	/**
	 * @param msg the message
	 */
	public ConstraintException(String msg)
	{
		super(msg);
	}
}
