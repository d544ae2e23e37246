// Stand-in for lrgs.common.SearchSyntaxException: bad line in a search criteria file.
package lrgs.common;

/**
 * Thrown when a search criteria file cannot be parsed.
 */
public class SearchSyntaxException extends Exception
{
	/**
	 * @param msg the explanation
	 */
	public SearchSyntaxException(String msg)
	{
		super(msg);
	}
}
