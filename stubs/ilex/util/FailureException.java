// Stand-in for ilex.util.FailureException: checked exception with a message (base of other failures).
package ilex.util;

/** Checked exception with a message. */
public class FailureException extends Exception
{
	/** @param msg the message */
	public FailureException(String msg)
	{
		super(msg);
	}
}
