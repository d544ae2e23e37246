// Stand-in for decodes.db.PresentationGroup: a named presentation group record.
package decodes.db;

/**
 * A presentation group (how decoded data is presented); only its name is used here.
 */
public class PresentationGroup
{
	/** Database id (-1 = not stored). */
	public int id = -1;
	/** The group name. */
	public String groupName;

	/** An unnamed group. */
	public PresentationGroup()
	{
	}
}
