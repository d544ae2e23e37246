/*
 * Modal dialog, owned by the editor frame, that asks for one text value. The OK and Cancel buttons
 * reach okButton_actionPerformed and cancelButton_actionPerformed through adapter objects. Each
 * handler stores the result in value and disposes the dialog, and callers read getValue once the
 * modal dialog has closed.
 */
package com.pelrifen.analysis.tslist;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog asking for a new group type value.
 */
@SuppressWarnings("serial")
public class GroupTypeValueDialog extends JDialog
{
	private JTextField valueField = new JTextField(20);
	/**
	 * Stays null until OK is pressed with non-blank text, so closing the window by its frame also
	 * yields null.
	 */
	private String value = null;

	/**
	 * @param labelDescriptions the tsedit bundle
	 */
	public GroupTypeValueDialog(ResourceBundle labelDescriptions)
	{
		super(TsDbEditorFrame.instance(),
			labelDescriptions.getString("GroupTypeValueDialog.title"), true);
		JPanel center = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 8));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		center.add(new JLabel(labelDescriptions.getString("GroupTypeValueDialog.valueLabel")));
		center.add(valueField);
		JButton okButton = new JButton(TsDbEditor.getGenericLabels().getString("okLabel"));
		okButton.addActionListener(new GroupTypeValueDialog_okButton_actionAdapter(this));
		JButton cancelButton = new JButton(TsDbEditor.getGenericLabels().getString("cancelLabel"));
		cancelButton.addActionListener(new GroupTypeValueDialog_cancelButton_actionAdapter(this));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 35, 10));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter in the text field acts as OK.
		getRootPane().setDefaultButton(okButton);
		pack();
	}

	void okButton_actionPerformed(ActionEvent e)
	{
		// Surrounding spaces are trimmed; input of only spaces becomes null, the same result as
		// Cancel.
		value = valueField.getText().trim();
		if (value.length() == 0)
			value = null;
		dispose();
	}

	void cancelButton_actionPerformed(ActionEvent e)
	{
		value = null;
		dispose();
	}

	/**
	 * @return the type entered, or null when cancelled or left empty
	 */
	public String getValue()
	{
		return value;
	}
}
