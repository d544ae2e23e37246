package com.pelrifen.analysis.tslist;

import decodes.db.EngineeringUnit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog to pick an engineering unit from the EngUnitsSelectPanel list.
 */
@SuppressWarnings("serial")
public class EngUnitsSelectDialog extends JDialog
{
	private EngUnitsSelectPanel selectPanel;
	private EngineeringUnit selected = null;

	/**
	 * @param labelDescriptions the tsedit bundle
	 */
	public EngUnitsSelectDialog(ResourceBundle labelDescriptions)
	{
		// Modal and owned by the editor frame. The constructor builds it but does not show it.
		super(TsDbEditorFrame.instance(),
			labelDescriptions.getString("EngUnitsSelectDialog.title"), true);
		selectPanel = new EngUnitsSelectPanel(labelDescriptions);
		JButton selectButton = new JButton(TsDbEditor.getGenericLabels().getString("selectLabel"));
		selectButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Takes whatever the panel reports as selected at the moment of pressing.
				selected = selectPanel.getSelectedEngUnit();
				dispose();
			}
		});
		JButton cancelButton = new JButton(TsDbEditor.getGenericLabels().getString("cancelLabel"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Clears an earlier choice, so a reused dialog reports null after Cancel.
				selected = null;
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 35, 10));
		buttons.add(selectButton);
		buttons.add(cancelButton);
		getContentPane().add(selectPanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter acts as Select.
		getRootPane().setDefaultButton(selectButton);
		pack();
	}

	/**
	 * @param ok true to allow several units to be selected
	 */
	public void setMultipleSelection(boolean ok)
	{
		selectPanel.setMultipleSelection(ok);
	}

	/**
	 * @return the unit chosen, or null when the dialog was cancelled
	 */
	public EngineeringUnit getSelectedEngUnit()
	{
		// Closing the window any other way keeps the previous value, which is null at first.
		return selected;
	}
}
