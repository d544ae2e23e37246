package com.pelrifen.lrgs.rtstat;

import decodes.util.DecodesSettings;

import ilex.util.LoadResourceBundle;

import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lrgs.rtstat.LrgsConfigDialog;
import lrgs.rtstat.LrgsConfigPanel;

/**
 * Tab of the LRGS configuration dialog with the Iridium receive settings.
 */
public class IridiumConfigPanel extends JPanel
	implements LrgsConfigPanel
{
	private ResourceBundle labels;

	/**
	 * Builds the panel.
	 * @param parent the LRGS configuration dialog
	 */
	public IridiumConfigPanel(LrgsConfigDialog parent)
	{
		super(new GridLayout(0, 2, 4, 4));
		labels = LoadResourceBundle.getLabelDescriptions(
			"com/pelrifen/resources/generic", DecodesSettings.instance().language);
		// getLabel reads labels, so the bundle must be loaded before this line.
		setBorder(BorderFactory.createTitledBorder(getLabel()));
		add(new JCheckBox(labels.getString("IridiumConfigPanel.enable")));
		// An empty cell fills the second column, so the port label starts a new row of the
		// two-column grid.
		add(new JLabel(""));
		add(new JLabel(labels.getString("IridiumConfigPanel.port")));
		add(new JTextField(6));
	}

	/** @return the tab label */
	public String getLabel()
	{
		return labels.getString("IridiumConfigPanel.title");
	}
}
