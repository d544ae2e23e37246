/*
 * Hands each click on the dialog's OK button to the dialog's own OK handler, passing the event
 * unchanged.
 */
package com.pelrifen.analysis.tslist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GroupTypeValueDialog_okButton_actionAdapter implements ActionListener
{
	GroupTypeValueDialog adaptee;

	GroupTypeValueDialog_okButton_actionAdapter(GroupTypeValueDialog adaptee)
	{
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {adaptee.okButton_actionPerformed(e);}
}
