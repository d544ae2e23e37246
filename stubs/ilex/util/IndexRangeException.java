// Stand-in for ilex.util.IndexRangeException: checked exception with a message.
package ilex.util;

/** Checked exception with a message. */
public class IndexRangeException extends Exception
{
	/** @param msg the message */
	public IndexRangeException(String msg)
	{
		super(msg);
	}
}
