/*
 * Lays out a row of Save, Close and, for some controllers, corrections buttons, and forwards each
 * click to the TsEntityOpsController given at construction. Labels come from the resource bundle,
 * and the corrections button is placed only when that controller is a TsDefinitionPanel.
 */
package com.pelrifen.analysis.tslist;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
Panel containing Save and Close buttons.
All classes that need an ops panel must implement TsEntityOpsController interface.
*/
public class TsEntityOpsPanel extends JPanel
{
	JButton saveButton = new JButton();
	JButton closeButton = new JButton();
	JButton correctionsButton = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	/**
	 * Receives every button action; a null controller would make each click throw
	 * NullPointerException.
	 */
	TsEntityOpsController myController;
	String saveButtonLabel;
	String closeButtonLabel;
	String correctionsButtonLabel;

	public TsEntityOpsPanel(TsEntityOpsController ctl, ResourceBundle labelDescriptions)
	{
		// A missing key makes getString throw MissingResourceException, which is outside the try
		// and escapes the constructor.
		saveButtonLabel = labelDescriptions.getString("TsEntityOpsPanel.saveButtonLabel");
		closeButtonLabel = labelDescriptions.getString("TsEntityOpsPanel.closeButtonLabel");
		correctionsButtonLabel = labelDescriptions.getString("TsEntityOpsPanel.correctionsButtonLabel");
		// Must be set before jbInit, which checks this controller's type to decide whether the
		// corrections button is added.
		myController = ctl;
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			// A layout failure is only printed; the panel is still built, possibly missing
			// buttons.
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		saveButton.setText(saveButtonLabel);
		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveButton_actionPerformed(e);
			}
		});
		this.setLayout(gridBagLayout1);
		closeButton.setText(closeButtonLabel);
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				closeButton_actionPerformed(e);
			}
		});
		correctionsButton.setText(correctionsButtonLabel);
		correctionsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				correctionsButton_actionPerformed(e);
			}
		});

		this.add(saveButton,
			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(12, 10, 12, 10), 0, 0));
		this.add(closeButton,
			new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(12, 10, 12, 10), 0, 0));
		
		// The correctionsButton is visible only for the TsDefinitionPanel
		if (myController instanceof TsDefinitionPanel)
		{
			// Empty columns 2 and 3 take no width, so the 280-pixel left inset is what pushes this
			// button away from Close.
			this.add(correctionsButton,
				new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(12, 280, 12, 10), 0, 0));
		}
	}

	void saveButton_actionPerformed(ActionEvent e)
	{
		myController.saveEntity();
	}

	void closeButton_actionPerformed(ActionEvent e)
	{
		myController.closeEntity();
	}
	
	void correctionsButton_actionPerformed(ActionEvent e)
	{
		myController.correctionsEntity();
	}

	
}
