package com.pelrifen.analysis.tslist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A class to handle the closeButton_actionPerformed for the TsACEDialog class.
 */
class TsACEDialog_closeButton_actionAdapter implements ActionListener 
{
	/**
	 * The dialog whose close handler receives the Close button events.
	 */
	TsACEDialog adaptee;
	
	/**
	 * Constructs a TsACEDialog_closeButton_actionAdapter
	 * @param adaptee - the TsACEDialog
	 */
	TsACEDialog_closeButton_actionAdapter(TsACEDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
	
	/**
	 * Passes the action to the adaptee.
	 */
	public void actionPerformed(ActionEvent e) 
	{ 
		// Runs the same close path as the window close, including the unsaved-changes prompt.
		adaptee.closeButton_actionPerformed(e); 
	}
}
