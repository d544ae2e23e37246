// Stand-in for decodes.gui.TopFrame: the program's main frame, owner of its error messages and modal dialogs.
package decodes.gui;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Base class of the main frames; the last one built is returned by instance().
 */
public class TopFrame extends JFrame
{
	private static TopFrame _instance = null;

	/** Builds the frame and makes it the current instance. */
	public TopFrame()
	{
		_instance = this;
	}

	/** @return the program's main frame (the last TopFrame built), or null. */
	public static TopFrame instance()
	{
		return _instance;
	}

	/** Shows a modal error message. */
	public void showError(String msg)
	{
		JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/** Shows a modal dialog centred on this frame and returns after it closes. */
	public void launchDialog(JDialog dlg)
	{
		dlg.setModal(true);
		dlg.pack();
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
	}
}
