/*
 * Lists severity names from the database, with an optional blank first entry meaning no severity.
 * setSelection and getSelection convert between severity ids and names, using -1 for the blank.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import java.util.ArrayList;

import javax.swing.JComboBox;

/**
 * For GUI listing of severity names.
 */
public class SeverityCombo
	extends JComboBox
{
	/**
	 * The database handle is read from the editor frame when each combo is created.
	 */
	TempestTsdb tsdb = TsDbEditorFrame.getTsDb();
	
	public SeverityCombo(boolean includeBlank)
	{
		super();
		if (includeBlank)
			addItem("");
		ArrayList<String> ret = tsdb.getSeverityNames();
		for(String name : ret)
			addItem(name);
	}
	public SeverityCombo()
	{
		this(false);
	}
	
	public void setSelection(int severityId)
	{
		if (severityId == -1)
			setSelectedItem("");
		else
		{
			String severityName = tsdb.getSeverityNameById(severityId);
			setSelectedItem(severityName);
		}
	}
	
	public int getSelection()
	{
		int retId = -1;
		String name = (String)getSelectedItem();
		if (name == null || name.equals(""))
			retId = -1;
		else
			retId = tsdb.getSeverityIdByName(name);
		return retId;
	}
}
