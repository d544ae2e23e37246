// Stand-in for decodes.comp.ComputationParseException: thrown when a rating table file cannot be read or parsed.
package decodes.comp;

/**
 * Thrown when a rating table file cannot be read or parsed.
 */
public class ComputationParseException extends Exception
{
	/**
	 * @param msg what went wrong
	 */
	public ComputationParseException(String msg)
	{
		super(msg);
	}
}
