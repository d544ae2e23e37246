// Stand-in for lrgs.rtstat.LrgsConfigDialog: the LRGS configuration dialog (plain host stand-in).
package lrgs.rtstat;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * The LRGS configuration dialog that hosts the additional configuration panels.
 */
public class LrgsConfigDialog extends JDialog
{
	/**
	 * @param owner owner frame (may be null)
	 * @param title dialog title
	 */
	public LrgsConfigDialog(JFrame owner, String title)
	{
		super(owner, title, true);
	}
}
