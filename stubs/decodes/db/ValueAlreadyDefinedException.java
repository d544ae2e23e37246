// Stand-in for decodes.db.ValueAlreadyDefinedException: an enum value that is already defined.
package decodes.db;

/** Thrown when a value is added to an enum that already holds it. */
public class ValueAlreadyDefinedException extends DatabaseException
{
	/** @param msg the message */
	public ValueAlreadyDefinedException(String msg)
	{
		super(msg);
	}
}
