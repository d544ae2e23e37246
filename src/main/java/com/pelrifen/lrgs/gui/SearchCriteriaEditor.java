package com.pelrifen.lrgs.gui;

import decodes.util.DecodesSettings;

import ilex.util.LoadResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lrgs.common.SearchCriteria;
import lrgs.common.SearchSyntaxException;
import lrgs.gui.SearchCriteriaEditorIF;

/**
 * A window editing a search criteria (.sc) file: since, until, network lists
 * and DCP addresses (lists separated by commas).
 */
public class SearchCriteriaEditor extends JFrame
	implements SearchCriteriaEditorIF
{
	/**
	 * Null until a file is given or chosen on the first Save; later saves overwrite that file
	 * without asking.
	 */
	private File file;
	private JTextField sinceField = new JTextField(24);
	private JTextField untilField = new JTextField(24);
	private JTextField netlistField = new JTextField(24);
	private JTextField addrField = new JTextField(24);
	private ResourceBundle labels;

	/** An editor for new criteria, saved to a file chosen on Save. */
	public SearchCriteriaEditor()
	{
		labels = LoadResourceBundle.getLabelDescriptions(
			"com/pelrifen/resources/generic", DecodesSettings.instance().language);
		setTitle(labels.getString("SearchCriteriaEditor.title"));
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel(labels.getString("SearchCriteriaEditor.since")));
		fields.add(sinceField);
		fields.add(new JLabel(labels.getString("SearchCriteriaEditor.until")));
		fields.add(untilField);
		fields.add(new JLabel(labels.getString("SearchCriteriaEditor.netlists")));
		fields.add(netlistField);
		fields.add(new JLabel(labels.getString("SearchCriteriaEditor.addresses")));
		fields.add(addrField);
		JButton save = new JButton(labels.getString("SearchCriteriaEditor.save"));
		save.addActionListener(e -> save());
		JPanel south = new JPanel();
		south.add(save);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * An editor for the criteria in a file.
	 * @param selectionFile the .sc file
	 * @throws IOException if the file cannot be read or parsed
	 */
	public SearchCriteriaEditor(File selectionFile)
		throws IOException
	{
		// Builds the window first so the fields exist before they are filled.
		this();
		file = selectionFile;
		try
		{
			SearchCriteria sc = new SearchCriteria(selectionFile);
			sinceField.setText(sc.LrgsSince == null ? "" : sc.LrgsSince);
			untilField.setText(sc.LrgsUntil == null ? "" : sc.LrgsUntil);
			// Lists are shown comma-separated, the separator that save splits on.
			netlistField.setText(String.join(", ", sc.NetlistFiles));
			addrField.setText(String.join(", ", sc.DcpAddrs));
		}
		catch(SearchSyntaxException ex)
		{
			// Syntax errors become IOException so callers handle one failure type; only the
			// message is kept.
			throw new IOException(ex.getMessage());
		}
	}

	/** Shows the editor. */
	public void startEditor()
	{
		setVisible(true);
	}

	/** Writes the fields to the file (asks for one if there is none). */
	void save()
	{
		if (file == null)
		{
			JFileChooser fc = new JFileChooser();
			// Cancelling the chooser leaves file null and writes nothing.
			if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			file = fc.getSelectedFile();
		}
		SearchCriteria sc = new SearchCriteria();
		// Blank since/until are stored as empty strings, not null.
		sc.LrgsSince = sinceField.getText().trim();
		sc.LrgsUntil = untilField.getText().trim();
		// Commas separate entries; spaces and blank entries are dropped, so "a, ,b" gives a and b.
		for(String s : netlistField.getText().split(","))
			if (s.trim().length() > 0)
				sc.NetlistFiles.add(s.trim());
		for(String s : addrField.getText().split(","))
			if (s.trim().length() > 0)
				sc.DcpAddrs.add(s.trim());
		try
		{
			sc.saveFile(file);
		}
		catch(IOException ex)
		{
			// A failed save is reported to the user, not thrown; file stays set, so Save can be
			// retried.
			JOptionPane.showMessageDialog(this, LoadResourceBundle.sprintf(
				labels.getString("SearchCriteriaEditor.saveErr"), ex.getMessage()),
				labels.getString("errorLabel"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
