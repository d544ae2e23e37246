// Stand-in for ilex.util.ErrorException: checked exception with a message.
package ilex.util;

/** Checked exception with a message. */
public class ErrorException extends Exception
{
	/** @param msg the message */
	public ErrorException(String msg)
	{
		super(msg);
	}
}
