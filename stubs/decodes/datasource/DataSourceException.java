// Stand-in for decodes.datasource.DataSourceException: a data source cannot deliver messages.
package decodes.datasource;

/**
 * Thrown when a data source cannot be opened or read.
 */
public class DataSourceException extends Exception
{
	/** @param msg the explanation */
	public DataSourceException(String msg)
	{
		super(msg);
	}
}
