// Stand-in for decodes.datasource.UnknownPlatformException: no platform is known for a message.
package decodes.datasource;

/**
 * Thrown when no platform in the database matches a message.
 */
public class UnknownPlatformException extends Exception
{
	/** @param msg the explanation */
	public UnknownPlatformException(String msg)
	{
		super(msg);
	}
}
