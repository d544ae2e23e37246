// Stand-in for decodes.db.DatabaseException: checked exception for DECODES database errors.
package decodes.db;

/** Checked exception for DECODES database errors. */
public class DatabaseException extends decodes.util.DecodesException
{
	/** @param msg the message */
	public DatabaseException(String msg)
	{
		super(msg);
	}
}
