// Stand-in for decodes.util.DecodesException: checked exception of the DECODES layer.
package decodes.util;

/** Checked exception of the DECODES layer. */
public class DecodesException extends Exception
{
	/** @param msg the message */
	public DecodesException(String msg)
	{
		super(msg);
	}
}
