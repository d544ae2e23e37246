package com.pelrifen.analysis.tslist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A class to handle the saveButton_actionPerformed for the TsACEDialog class.
 * @see TsACEDialog
 */
class TsACEDialog_saveButton_actionAdapter implements ActionListener 
{
	/**
	 * The dialog whose save handler receives the Save button events.
	 */
	TsACEDialog adaptee;
	
	/**
	 * Constructs a TsACEDialog_saveButton_actionAdapter
	 * @param adaptee - the TsACEDialog
	 */
	TsACEDialog_saveButton_actionAdapter(TsACEDialog adaptee)
	{
		this.adaptee = adaptee;
	}
	
	/**
	 * Passes the action to the adaptee.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// The return value of save() is dropped here; on failure the dialog stays open with its
		// error already shown.
		adaptee.saveButton_actionPerformed(e);
	}
}
