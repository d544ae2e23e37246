package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.ToolkitVersion;

import decodes.util.DecodesSettings;

import ilex.util.LoadResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The DCS Toolkit "About" box: product, program, version and release date
 * from ToolkitVersion.
 */
public class AboutDialog
{
	/**
	 * Builds the about dialog (not shown).
	 * @param parent owner frame, may be null
	 * @param progname name of the running program
	 * @return the modal dialog
	 */
	public static JDialog makeDialog(JFrame parent, String progname)
	{
		ResourceBundle labels = LoadResourceBundle.getLabelDescriptions(
			"com/pelrifen/resources/generic", DecodesSettings.instance().language);
		// The dialog is modal, so show() blocks in setVisible until OK disposes it or the window
		// is closed.
		final JDialog dlg = new JDialog(parent,
			LoadResourceBundle.sprintf(labels.getString("AboutDialog.title"),
				ToolkitVersion.name), true);
		// Zero rows gives a single column of any number of labels, 4 pixels apart.
		JPanel info = new JPanel(new GridLayout(0, 1, 4, 4));
		info.setBorder(BorderFactory.createEmptyBorder(12, 16, 8, 16));
		info.add(new JLabel(ToolkitVersion.name));
		info.add(new JLabel(LoadResourceBundle.sprintf(
			labels.getString("AboutDialog.program"), progname)));
		info.add(new JLabel(LoadResourceBundle.sprintf(
			labels.getString("AboutDialog.version"),
			ToolkitVersion.version + "." + ToolkitVersion.buildNum)));
		info.add(new JLabel(LoadResourceBundle.sprintf(
			labels.getString("AboutDialog.modified"), ToolkitVersion.modified)));
		JButton ok = new JButton(labels.getString("okLabel"));
		ok.addActionListener(e -> dlg.dispose());
		JPanel south = new JPanel();
		south.add(ok);
		dlg.getContentPane().add(info, BorderLayout.CENTER);
		dlg.getContentPane().add(south, BorderLayout.SOUTH);
		dlg.pack();
		// Centred on the parent, or on the screen when parent is null.
		dlg.setLocationRelativeTo(parent);
		return dlg;
	}

	/**
	 * Shows the about dialog and returns when it is closed.
	 * @param parent owner frame, may be null
	 */
	public static void show(JFrame parent)
	{
		makeDialog(parent, ToolkitVersion.abbr).setVisible(true);
	}
}
