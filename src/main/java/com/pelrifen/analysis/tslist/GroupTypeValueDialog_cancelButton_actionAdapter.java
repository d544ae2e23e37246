/*
 * Hands each click on the dialog's cancel button to the dialog's own cancel handler, passing the
 * event unchanged.
 */
package com.pelrifen.analysis.tslist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GroupTypeValueDialog_cancelButton_actionAdapter implements ActionListener
{
	GroupTypeValueDialog adaptee;

	GroupTypeValueDialog_cancelButton_actionAdapter(GroupTypeValueDialog adaptee)
	{
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {adaptee.cancelButton_actionPerformed(e);}
}
