/*
 * Edits five DECODES settings as labelled form rows: loadFromSettings copies values from a
 * DecodesSettings into the controls, and saveToSettings writes them back with surrounding blanks
 * trimmed. The database type can only be "sql" or "xml", and saving it also sets the matching
 * numeric type code, so the two fields stay consistent.
 */
package com.pelrifen.dcstool.gui;

import decodes.util.DecodesSettings;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The DECODES Properties tab of the setup window: edits the DECODES settings kept in
 * decodes.properties (database type and location, label language, name preferences).
 */
public class DecodesPropsPanel extends JPanel
{
	/**
	 * Non-editable and holding only the lowercase names, so a stored type that does not match one
	 * of them after trimming and lowercasing leaves the selection where it was, since JComboBox
	 * ignores setSelectedItem for an item not in its list.
	 */
	private JComboBox<String> dbTypeCombo = new JComboBox<String>(new String[] { "sql", "xml" });
	private JTextField dbLocationField = new JTextField(40);
	private JTextField languageField = new JTextField(6);
	private JTextField dataTypeStdField = new JTextField(12);
	private JTextField siteNameTypeField = new JTextField(12);

	/**
	 * @param parent the setup window holding this panel
	 */
	public DecodesPropsPanel(ToolkitSetupFrame parent)
	{
		super(new BorderLayout());
		ResourceBundle labels = ToolkitSetupFrame.getLabels();
		JPanel p = new JPanel(new GridBagLayout());
		addRow(p, 0, labels.getString("DecodesPropsPanel.editDatabaseType"), dbTypeCombo);
		addRow(p, 1, labels.getString("DecodesPropsPanel.editDatabaseLocation"), dbLocationField);
		addRow(p, 2, labels.getString("DecodesPropsPanel.language"), languageField);
		addRow(p, 3, labels.getString("DecodesPropsPanel.dataTypeStdPreference"), dataTypeStdField);
		addRow(p, 4, labels.getString("DecodesPropsPanel.siteNameTypePreference"), siteNameTypeField);
		add(p, BorderLayout.NORTH);
	}

	/**
	 * Labels go right-aligned in column 0 and controls left-aligned in column 1; the control
	 * column has weightx 1.0, so extra width goes there, but fill NONE keeps each field at its own
	 * column width.
	 */
	private static void addRow(JPanel p, int row, String label, JComponent c)
	{
		p.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 20, 4, 4), 0, 0));
		p.add(c, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 4, 4, 20), 0, 0));
	}

	/**
	 * Shows the settings.
	 * @param settings the DECODES settings
	 */
	public void loadFromSettings(DecodesSettings settings)
	{
		// Trimmed and lowercased so a stored value such as " SQL" still selects "sql".
		dbTypeCombo.setSelectedItem(settings.editDatabaseType.trim().toLowerCase());
		dbLocationField.setText(settings.editDatabaseLocation);
		languageField.setText(settings.language);
		dataTypeStdField.setText(settings.dataTypeStdPreference);
		siteNameTypeField.setText(settings.siteNameTypePreference);
	}

	/**
	 * Stores the fields in the settings.
	 * @param settings the DECODES settings
	 */
	public void saveToSettings(DecodesSettings settings)
	{
		settings.editDatabaseType = (String)dbTypeCombo.getSelectedItem();
		// Any selection other than "sql", including none, yields DB_XML, so the code always agrees
		// with one of the two combo items.
		settings.editDatabaseTypeCode = "sql".equals(settings.editDatabaseType)
			? DecodesSettings.DB_SQL : DecodesSettings.DB_XML;
		settings.editDatabaseLocation = dbLocationField.getText().trim();
		settings.language = languageField.getText().trim();
		settings.dataTypeStdPreference = dataTypeStdField.getText().trim();
		settings.siteNameTypePreference = siteNameTypeField.getText().trim();
	}
}
