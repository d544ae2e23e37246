// Stand-in for decodes.comp.TableBoundsException: thrown when a lookup falls outside a table that may not be exceeded.
package decodes.comp;

/**
 * Thrown when a lookup value falls outside the table and the bound may not be exceeded.
 */
public class TableBoundsException extends Exception
{
	/**
	 * @param msg what went wrong
	 */
	public TableBoundsException(String msg)
	{
		super(msg);
	}
}
