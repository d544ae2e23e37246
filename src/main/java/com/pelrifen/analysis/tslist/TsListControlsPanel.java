/*
 * Builds a centered row of Open, New, Delete and Refresh buttons whose labels come from the given
 * resource bundle. Each button's listener forwards its click to one method of the controller
 * passed in.
 */
package com.pelrifen.analysis.tslist;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Open / New / Delete / Refresh buttons under a list; each calls its TsListControllers method.
 */
@SuppressWarnings("serial")
public class TsListControlsPanel extends JPanel
{
	/**
	 * Set once in the constructor; the listeners read it when a button is clicked.
	 */
	private TsListControllers myController;

	/**
	 * @param ctl the list the buttons act on
	 * @param labelDescriptions the tsedit bundle
	 */
	public TsListControlsPanel(TsListControllers ctl, ResourceBundle labelDescriptions)
	{
		// Centered flow with 20-pixel gaps between buttons and 8 pixels above and below them;
		// buttons appear left to right in the order they are added.
		super(new FlowLayout(FlowLayout.CENTER, 20, 8));
		myController = ctl;
		// getString throws MissingResourceException if a key is absent, so the bundle must define
		// all four label keys.
		add(makeButton(labelDescriptions.getString("TsListControlsPanel.openButtonLabel"),
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					myController.openPressed();
				}
			}));
		add(makeButton(labelDescriptions.getString("TsListControlsPanel.newButtonLabel"),
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					myController.newPressed();
				}
			}));
		add(makeButton(labelDescriptions.getString("TsListControlsPanel.deleteButtonLabel"),
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					myController.deletePressed();
				}
			}));
		add(makeButton(labelDescriptions.getString("TsListControlsPanel.refreshButtonLabel"),
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The Refresh button calls refresh rather than a pressed-style handler.
					myController.refresh();
				}
			}));
	}

	private JButton makeButton(String label, ActionListener listener)
	{
		JButton b = new JButton(label);
		b.addActionListener(listener);
		return b;
	}
}
