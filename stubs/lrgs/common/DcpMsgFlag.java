// Stand-in for lrgs.common.DcpMsgFlag: holds the message flag revision value.
package lrgs.common;

/**
 * Holds the current message flag revision.
 */
public class DcpMsgFlag
{
	/** The current flag revision. */
	public static int myFlagRev = 0;

	/**
	 * Sets the flag revision.
	 * @param rev the new revision
	 */
	public static void setFlagRev(int rev)
	{
		myFlagRev = rev;
	}
}
