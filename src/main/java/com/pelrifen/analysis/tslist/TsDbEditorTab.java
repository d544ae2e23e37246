package com.pelrifen.analysis.tslist;

import javax.swing.JPanel;

/**
 * Base class of the editor tabs placed in a TsDbEditorTabbedPane. A tab is identified by its
 * name only.
 */
@SuppressWarnings("serial")
public abstract class TsDbEditorTab extends JPanel
{
	/** Name under which the tab is found by TsDbEditorTabbedPane.findEditorFor. */
	private String tabName = null;

	/**
	 * Sets the name the tab is looked up by.
	 * @param tabName the name
	 */
	public void setTabName(String tabName)
	{
		// A tab with a null name is never found by findEditorFor.
		this.tabName = tabName;
	}

	/**
	 * @return the name the tab is looked up by.
	 */
	public String getTabName()
	{
		return tabName;
	}

	/**
	 * Closes the tab without asking to save changes.
	 */
	public abstract void forceClose();
}
