// Stand-in for ilex.var.NoConversionException: checked exception when a value cannot be given in the asked type.
package ilex.var;

/** A value cannot be converted to the asked type. */
public class NoConversionException extends Exception
{
	/** @param msg the message */
	public NoConversionException(String msg)
	{
		super(msg);
	}
}
