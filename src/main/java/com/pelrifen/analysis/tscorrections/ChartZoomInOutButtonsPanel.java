package com.pelrifen.analysis.tscorrections;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Row of buttons above the chart: pan left, zoom in, zoom out and pan right. Each button only
 * forwards its press to the owning TsCorrectionsPanel.
 */
public class ChartZoomInOutButtonsPanel extends JPanel
{
	private TsCorrectionsPanel myParent;

	private JButton leftArrowButton = new JButton();
	private JButton zoomInButton = new JButton();
	private JButton zoomOutButton = new JButton();
	private JButton rightArrowButton = new JButton();

	/**
	 * Constructor.
	 * @param parent the corrections panel the presses go to
	 * @param labelDescriptions the tsedit labels
	 */
	public ChartZoomInOutButtonsPanel(TsCorrectionsPanel parent, ResourceBundle labelDescriptions)
	{
		// Every button press goes to parent, so it must not be null.
		myParent = parent;
		leftArrowButton.setText(labelDescriptions.getString(
			"ChartZoomInOutButtonsPanel.leftArrowButton"));
		zoomInButton.setText(labelDescriptions.getString(
			"ChartZoomInOutButtonsPanel.zoomInButton"));
		zoomOutButton.setText(labelDescriptions.getString(
			"ChartZoomInOutButtonsPanel.zoomOutButton"));
		rightArrowButton.setText(labelDescriptions.getString(
			"ChartZoomInOutButtonsPanel.rightArrowButton"));
		// Called after the texts are set. Only the listeners and layout are added here.
		jbInit();
	}

	private void jbInit()
	{
		leftArrowButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				myParent.leftArrowPressed();
			}
		});
		zoomInButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				myParent.zoomInPressed();
			}
		});
		zoomOutButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				myParent.zoomOutPressed();
			}
		});
		rightArrowButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				myParent.rightArrowPressed();
			}
		});
		// Centred row with 10 px between buttons and 2 px above and below.
		setLayout(new FlowLayout(FlowLayout.CENTER, 10, 2));
		// The order of add is the left-to-right order on screen.
		add(leftArrowButton);
		add(zoomInButton);
		add(zoomOutButton);
		add(rightArrowButton);
	}
}
