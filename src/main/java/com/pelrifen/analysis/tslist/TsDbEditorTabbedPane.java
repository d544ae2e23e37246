package com.pelrifen.analysis.tslist;

import decodes.dbeditor.ChangeTracker;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane holding a list tab and the editor tabs opened from it.
 */
@SuppressWarnings("serial")
public class TsDbEditorTabbedPane extends JTabbedPane
{
	/**
	 * Finds the open editor with the given tab name.
	 * @param tabName the name to look for
	 * @return the first editor tab whose name equals tabName, or null when none
	 */
	public TsDbEditorTab findEditorFor(String tabName)
	{
		for (int i = 0; i < getTabCount(); i++)
		{
			Component c = getComponentAt(i);
			// A null tabName always gives null. Components that are not editor tabs are skipped.
			if (c instanceof TsDbEditorTab && tabName != null
				&& tabName.equals(((TsDbEditorTab)c).getTabName()))
				return (TsDbEditorTab)c;
		}
		return null;
	}

	/**
	 * Finds the first editor that holds unsaved changes (an editor that does not track changes
	 * counts as open with changes).
	 * @return the editor, or null when none
	 */
	public TsDbEditorTab findFirstOpenEditor()
	{
		for (int i = 0; i < getTabCount(); i++)
		{
			Component c = getComponentAt(i);
			// A tab that does not implement ChangeTracker counts as changed. The first such tab in
			// tab order is returned.
			if (c instanceof TsDbEditorTab
				&& (!(c instanceof ChangeTracker) || ((ChangeTracker)c).hasChanged()))
				return (TsDbEditorTab)c;
		}
		return null;
	}
}
