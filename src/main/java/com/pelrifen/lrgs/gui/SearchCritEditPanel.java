package com.pelrifen.lrgs.gui;

import decodes.util.DecodesSettings;

import ilex.util.LoadResourceBundle;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import lrgs.common.SearchCriteria;

/**
 * Edits LRGS search criteria (the content of a .sc file): the since/until time range, the
 * network lists and the DCP addresses (one per line).
 */
public class SearchCritEditPanel extends JPanel
{
	private static ResourceBundle labels = null;

	private JTextField sinceField = new JTextField();
	private JTextField untilField = new JTextField();
	private JTextArea netlistArea = new JTextArea(6, 30);
	private JTextArea addrArea = new JTextArea(6, 30);

	/** Field contents when last filled or stored, for isChanged. */
	private String lastState = "";

	/**
	 * @param owner the frame holding this panel
	 */
	public SearchCritEditPanel(JFrame owner)
	{
		super(new GridBagLayout());
		if (labels == null)
			labels = LoadResourceBundle.getLabelDescriptions(
				"com/pelrifen/resources/generic", DecodesSettings.instance().language);
		addRow(0, "SearchCriteriaEditor.since", sinceField, 0.0);
		addRow(1, "SearchCriteriaEditor.until", untilField, 0.0);
		addRow(2, "SearchCriteriaEditor.netlists", new JScrollPane(netlistArea), 0.5);
		addRow(3, "SearchCriteriaEditor.addresses", new JScrollPane(addrArea), 0.5);
		lastState = state();
	}

	private void addRow(int row, String key, java.awt.Component c, double wy)
	{
		add(new JLabel(labels.getString(key)), new GridBagConstraints(0, row, 1, 1, 0.0, wy,
			GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(8, 10, 4, 4), 0, 0));
		add(c, new GridBagConstraints(1, row, 1, 1, 1.0, wy, GridBagConstraints.WEST,
			wy > 0 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL,
			new Insets(8, 4, 4, 10), 0, 0));
	}

	/** Empties all fields. */
	public void clearFields()
	{
		sinceField.setText("");
		untilField.setText("");
		netlistArea.setText("");
		addrArea.setText("");
		lastState = state();
	}

	/**
	 * Shows the given criteria; the panel then counts as unchanged.
	 * @param sc the criteria
	 */
	public void fillFields(SearchCriteria sc)
	{
		sinceField.setText(sc.LrgsSince == null ? "" : sc.LrgsSince);
		untilField.setText(sc.LrgsUntil == null ? "" : sc.LrgsUntil);
		netlistArea.setText(join(sc.NetlistFiles));
		addrArea.setText(join(sc.DcpAddrs));
		lastState = state();
	}

	/**
	 * Stores the fields in the given criteria (blank lines skipped); the panel then counts as
	 * unchanged, as the criteria are about to be saved.
	 * @param sc the criteria to fill
	 */
	public void fillSearchCrit(SearchCriteria sc)
	{
		String s = sinceField.getText().trim();
		sc.LrgsSince = s.length() == 0 ? null : s;
		s = untilField.getText().trim();
		sc.LrgsUntil = s.length() == 0 ? null : s;
		split(netlistArea.getText(), sc.NetlistFiles);
		split(addrArea.getText(), sc.DcpAddrs);
		lastState = state();
	}

	/**
	 * @return true if a field was edited since the criteria were last filled in or stored
	 */
	public boolean isChanged()
	{
		return !state().equals(lastState);
	}

	private String state()
	{
		return sinceField.getText().trim() + "\u0001" + untilField.getText().trim() + "\u0001"
			+ netlistArea.getText().trim() + "\u0001" + addrArea.getText().trim();
	}

	private static String join(Vector<String> v)
	{
		StringBuilder sb = new StringBuilder();
		for (String s : v)
			sb.append(s).append('\n');
		return sb.toString();
	}

	private static void split(String text, Vector<String> v)
	{
		v.clear();
		for (String s : text.split("\n"))
			if (s.trim().length() > 0)
				v.add(s.trim());
	}
}
