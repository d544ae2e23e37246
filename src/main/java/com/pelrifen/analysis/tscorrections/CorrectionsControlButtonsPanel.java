/*
 * Builds a horizontal strip of labelled buttons, each wired to one TsCorrectionsPanel method; the
 * panel keeps no state beyond the parent reference. The constructor sets every button text from
 * the bundle first and then calls jbInit, which attaches the listeners and lays the buttons out.
 */
package com.pelrifen.analysis.tscorrections;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Row of buttons at the bottom of the corrections window: Save, Undo, Redo, Refresh and Close.
 * Each button only forwards its press to the owning TsCorrectionsPanel.
 */
public class CorrectionsControlButtonsPanel extends JPanel
{
	/**
	 * Every listener calls through this reference, so the parent passed in must be non-null before
	 * any button is pressed.
	 */
	private TsCorrectionsPanel myParent;

	private JButton saveButton = new JButton();
	private JButton undoButton = new JButton();
	private JButton redoButton = new JButton();
	private JButton refreshButton = new JButton();
	private JButton closeButton = new JButton();

	/**
	 * Constructor.
	 * @param parent the corrections panel the presses go to
	 * @param labelDescriptions the tsedit labels
	 */
	public CorrectionsControlButtonsPanel(TsCorrectionsPanel parent,
		ResourceBundle labelDescriptions)
	{
		myParent = parent;
		// Each key is the class name plus the button name; if a key is missing from the bundle,
		// getString throws MissingResourceException and the panel is not built.
		saveButton.setText(labelDescriptions.getString(
			"CorrectionsControlButtonsPanel.saveButton"));
		undoButton.setText(labelDescriptions.getString(
			"CorrectionsControlButtonsPanel.undoButton"));
		redoButton.setText(labelDescriptions.getString(
			"CorrectionsControlButtonsPanel.redoButton"));
		refreshButton.setText(labelDescriptions.getString(
			"CorrectionsControlButtonsPanel.refreshButton"));
		closeButton.setText(labelDescriptions.getString(
			"CorrectionsControlButtonsPanel.closeButton"));
		jbInit();
	}

	private void jbInit()
	{
		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				myParent.savePressed();
			}
		});
		undoButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				myParent.undoPressed();
			}
		});
		redoButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				myParent.redoPressed();
			}
		});
		refreshButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				myParent.refreshPressed();
			}
		});
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				myParent.closePressed();
			}
		});
		// The FlowLayout centres the row, with 15 px between buttons and 5 px above and below.
		// Buttons appear left to right in the order they are added below.
		setLayout(new FlowLayout(FlowLayout.CENTER, 15, 5));
		add(saveButton);
		add(undoButton);
		add(redoButton);
		add(refreshButton);
		add(closeButton);
	}
}
