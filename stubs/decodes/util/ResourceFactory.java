// Stand-in for decodes.util.ResourceFactory: plug-in point a product subclasses to add its enums, functions and dialogs.
package decodes.util;

import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFrame;

import lrgs.common.DcpMsgFlag;
import lrgs.gui.SearchCriteriaEditorIF;
import lrgs.rtstat.LrgsConfigDialog;
import lrgs.rtstat.LrgsConfigPanel;

/**
 * The installed factory (see {@link #setInstance}) is asked by the host for the product's
 * additions. This base class adds nothing.
 */
public class ResourceFactory
{
	private static ResourceFactory _instance = null;

	/** @return the installed factory (a plain one if none was installed). */
	public static ResourceFactory instance()
	{
		if (_instance == null)
			_instance = new ResourceFactory();
		return _instance;
	}

	/** @param rf the factory to install */
	public static void setInstance(ResourceFactory rf)
	{
		_instance = rf;
	}

	/** No-arg constructor. */
	public ResourceFactory()
	{
	}

	/** @return the message flag revision */
	public int getFlagRev()
	{
		return DcpMsgFlag.myFlagRev;
	}

	/** @return suffix appended to the DDS version string */
	public String getDdsVersionSuffix()
	{
		return "";
	}

	/** @return the time-series database class to use by default, or null */
	public String getDefaultTsdbClassName()
	{
		return null;
	}

	/**
	 * @param dlg the LRGS configuration dialog
	 * @return extra panels for the dialog
	 */
	public LrgsConfigPanel[] getAdditionalConfigPanels(LrgsConfigDialog dlg)
	{
		return new LrgsConfigPanel[0];
	}

	/** Sets the product name/version in DecodesVersion. */
	public void initializeDecodesVersion()
	{
	}

	/**
	 * @param parent owner frame
	 * @param progname program name
	 * @return an about dialog, or null
	 */
	public JDialog getAboutDialog(JFrame parent, String progname)
	{
		return null;
	}

	/**
	 * @param selectionFile file with the current selections, or null
	 * @return a search criteria editor, or null
	 */
	public SearchCriteriaEditorIF getSearchCriteriaEditor(File selectionFile)
		throws IOException
	{
		return null;
	}

	/** Registers extra decoding functions. */
	public void initializeFunctionList()
	{
	}

	/** Adds extra values to the database enums; called after the enums are loaded. */
	public void addBuiltInEnums()
	{
	}
}
