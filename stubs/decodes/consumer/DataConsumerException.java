// Stand-in for decodes.consumer.DataConsumerException: a consumer cannot take output.
package decodes.consumer;

/**
 * Thrown when a consumer cannot be opened or written.
 */
public class DataConsumerException extends Exception
{
	/** @param msg the explanation */
	public DataConsumerException(String msg)
	{
		super(msg);
	}
}
