/*
 * Edits the general part of a RetProcConfig in four titled sections: data sources, when to run,
 * output format and where the output goes. populateControlsFromObject copies a configuration into
 * the controls, and populateObjectFromControls copies them back, checking as it goes and throwing
 * BadFieldException with the first field found at fault. A single listener on every radio button
 * and check box calls setEnabledStates, which enables only the fields that belong to the current
 * choices. Data source, format and consumer lists are read from the loaded DECODES database when
 * the fields are initialised, so that database must be loaded before a panel is built.
 */
package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.exec.RetProcConfig;

import decodes.db.Database;
import decodes.db.DbEnum;
import decodes.db.EnumValue;
import decodes.util.TimeOfDay;

import ilex.util.AsciiUtil;
import ilex.util.LoadResourceBundle;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The General tab of the retrieval-process editor: data sources, when to run, output format
 * and where to put the output.
 */
public class RetProcGeneralPanel extends JPanel
{
	/**
	 * Static and shared by all instances; it is set by the constructor, and the static helpers
	 * label, radio and section read it, so no panel may be built before getLabels can be called.
	 */
	private static ResourceBundle labels = null;

	/**
	 * Each data source combo gets its own item list, filled from Database.getDb() as the field is
	 * initialised.
	 */
	private JComboBox<String> primaryCombo = dataSourceCombo();
	private JComboBox<String> backup1Combo = dataSourceCombo();
	private JComboBox<String> backup2Combo = dataSourceCombo();
	private JTextField connectUserField = new JTextField(12);

	/**
	 * Grouped in the constructor so at most one is selected; if none is, saving treats the choice
	 * as interactive.
	 */
	private JRadioButton runInteractiveRadio = new JRadioButton();
	private JRadioButton runContinuousRadio = new JRadioButton();
	private JRadioButton runHoursRadio = new JRadioButton();
	private JRadioButton runMinutesRadio = new JRadioButton();
	private JTextField intervalField = new JTextField(4);
	private JTextField startTimeField = new JTextField(6);

	private JCheckBox runDecodesCheck = new JCheckBox();
	private JComboBox<String> formatCombo = enumCombo("OutputFormat");
	/**
	 * Made editable in the constructor, so any zone name can be typed, but saving accepts only
	 * names that java.util.TimeZone knows.
	 */
	private JComboBox<String> timeZoneCombo = new JComboBox<String>(
		new String[] { "UTC", "EST5EDT", "CST6CDT", "MST7MDT", "PST8PDT" });
	private JCheckBox delimCheck = new JCheckBox();
	private JTextField delimBeforeField = new JTextField(6);
	private JTextField delimAfterField = new JTextField(6);

	private JRadioButton fileRunRadio = new JRadioButton();
	private JRadioButton fileMsgRadio = new JRadioButton();
	private JRadioButton periodicRadio = new JRadioButton();
	private JRadioButton pipeRadio = new JRadioButton();
	private JRadioButton consumerRadio = new JRadioButton();
	private JTextField periodHoursField = new JTextField(3);
	private JTextField periodMinutesField = new JTextField(3);
	private JTextField pipeCmdField = new JTextField(25);
	private JComboBox<String> consumerCombo = enumCombo("DataConsumer");
	private JTextField consumerArgField = new JTextField(15);
	private JTextField outputDirField = new JTextField(30);
	private JTextField fileTemplateField = new JTextField(30);

	/** Builds the panel, listing the data sources, output formats and consumers of DECODES. */
	public RetProcGeneralPanel()
	{
		// Must come before the section, label and radio calls below, which all read the static
		// bundle.
		labels = RetProcMC.getLabels();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		timeZoneCombo.setEditable(true);

		JPanel ds = section("RetProcGeneralPanel.dataSources");
		addRow(ds, 0, "RetProcGeneralPanel.primary", primaryCombo);
		addRow(ds, 1, "RetProcGeneralPanel.backup1", backup1Combo);
		addRow(ds, 2, "RetProcGeneralPanel.backup2", backup2Combo);
		addRow(ds, 3, "RetProcGeneralPanel.connectUser", connectUserField);

		JPanel when = section("RetProcGeneralPanel.whenToRun");
		group(runInteractiveRadio, runContinuousRadio, runHoursRadio, runMinutesRadio);
		addRow(when, 0, null, flow(radio(runInteractiveRadio, "RetProcGeneralPanel.interactive"),
			radio(runContinuousRadio, "RetProcGeneralPanel.continuously")));
		addRow(when, 1, null, flow(label("RetProcGeneralPanel.every"), intervalField,
			radio(runHoursRadio, "RetProcGeneralPanel.hours"),
			radio(runMinutesRadio, "RetProcGeneralPanel.minutes"),
			label("RetProcGeneralPanel.startingAt"), startTimeField));

		JPanel fmt = section("RetProcGeneralPanel.outputFormat");
		runDecodesCheck.setText(labels.getString("RetProcGeneralPanel.runDecodes"));
		addRow(fmt, 0, null, flow(runDecodesCheck, label("RetProcGeneralPanel.format"),
			formatCombo, label("RetProcGeneralPanel.timeZone"), timeZoneCombo));
		delimCheck.setText(labels.getString("RetProcGeneralPanel.includeDelimiters"));
		addRow(fmt, 1, null, flow(delimCheck, label("RetProcGeneralPanel.before"),
			delimBeforeField, label("RetProcGeneralPanel.after"), delimAfterField));

		JPanel where = section("RetProcGeneralPanel.whereToPut");
		group(fileRunRadio, fileMsgRadio, periodicRadio, pipeRadio, consumerRadio);
		addRow(where, 0, null, flow(radio(fileRunRadio, "RetProcGeneralPanel.filePerRun"),
			radio(fileMsgRadio, "RetProcGeneralPanel.filePerMsg")));
		addRow(where, 1, null, flow(radio(periodicRadio, "RetProcGeneralPanel.periodicFile"),
			periodHoursField, label("RetProcGeneralPanel.hours"), periodMinutesField,
			label("RetProcGeneralPanel.minutes")));
		addRow(where, 2, null, flow(radio(pipeRadio, "RetProcGeneralPanel.pipe"), pipeCmdField));
		addRow(where, 3, null, flow(radio(consumerRadio, "RetProcGeneralPanel.consumer"),
			consumerCombo, label("RetProcGeneralPanel.consumerArg"), consumerArgField));
		addRow(where, 4, "RetProcGeneralPanel.outputDir", outputDirField);
		addRow(where, 5, "RetProcGeneralPanel.fileTemplate", fileTemplateField);

		// One listener re-derives every enabled state, so each click leaves all dependent fields
		// consistent whichever button was pressed.
		ActionListener enabler = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setEnabledStates();
			}
		};
		for (AbstractButton b : new AbstractButton[] { runInteractiveRadio, runContinuousRadio,
			runHoursRadio, runMinutesRadio, runDecodesCheck, delimCheck, fileRunRadio,
			fileMsgRadio, periodicRadio, pipeRadio, consumerRadio })
			b.addActionListener(enabler);
		// Done last so the controls show a new configuration's values and the enabled states match
		// them.
		clearToDefaults();
	}

	/** Sets the controls to the values of a new RetProcConfig. */
	public void clearToDefaults()
	{
		populateControlsFromObject(new RetProcConfig());
	}

	/**
	 * Shows the fields of a process configuration.
	 * @param rpc the configuration
	 */
	public void populateControlsFromObject(RetProcConfig rpc)
	{
		setCombo(primaryCombo, rpc.primaryDataSource);
		setCombo(backup1Combo, rpc.backup1DataSource);
		setCombo(backup2Combo, rpc.backup2DataSource);
		connectUserField.setText(str(rpc.connectUser));
		runInteractiveRadio.setSelected(rpc.whenToRunCode == RetProcConfig.RunInteractive);
		runContinuousRadio.setSelected(rpc.whenToRunCode == RetProcConfig.RunContinuously);
		runHoursRadio.setSelected(rpc.whenToRunCode == RetProcConfig.RunPeriodicHour);
		runMinutesRadio.setSelected(rpc.whenToRunCode == RetProcConfig.RunPeriodicMinute);
		intervalField.setText("" + rpc.whenRunInterval);
		// Shown as HH:MM when the seconds are zero, otherwise as HH:MM:SS; for example 23400 gives
		// "06:30" and 23415 gives "06:30:15".
		int s = rpc.startSecondOfDay;
		startTimeField.setText(s % 60 == 0 ? String.format("%02d:%02d", s / 3600, (s / 60) % 60)
			: String.format("%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60));
		runDecodesCheck.setSelected(rpc.runDecodes);
		setCombo(formatCombo, rpc.decodesOutputFormat);
		setCombo(timeZoneCombo, rpc.decodesOutputTimeZone);
		delimCheck.setSelected(rpc.includeDelimiters);
		// Escaped so control characters can be seen and edited; ascii2bin turns the escapes back
		// into characters when saving.
		delimBeforeField.setText(escape(rpc.delimBefore));
		delimAfterField.setText(escape(rpc.delimAfter));
		fileRunRadio.setSelected(rpc.whereToPutCode == RetProcConfig.OutputFilePerRun);
		fileMsgRadio.setSelected(rpc.whereToPutCode == RetProcConfig.OutputFilePerMsg);
		periodicRadio.setSelected(rpc.whereToPutCode == RetProcConfig.OutputPeriodic);
		pipeRadio.setSelected(rpc.whereToPutCode == RetProcConfig.OutputPipe);
		consumerRadio.setSelected(rpc.whereToPutCode == RetProcConfig.OutputConsumer);
		periodHoursField.setText("" + rpc.outputPeriodicHours);
		periodMinutesField.setText("" + rpc.outputPeriodicMinutes);
		pipeCmdField.setText(str(rpc.pipeCommand));
		setCombo(consumerCombo, rpc.outputConsumerName);
		consumerArgField.setText(str(rpc.consumerArg));
		outputDirField.setText(str(rpc.outputDirectory));
		fileTemplateField.setText(str(rpc.outputFilenameTemplate));
		// Needed because setSelected does not fire the action events that would otherwise update
		// the enabled states.
		setEnabledStates();
	}

	/**
	 * Stores the fields in a process configuration.
	 * @param rpc the configuration to fill
	 * @return the same configuration
	 * @throws BadFieldException if a field holds a value that cannot be stored
	 */
	public RetProcConfig populateObjectFromControls(RetProcConfig rpc)
		throws BadFieldException
	{
		// A blank combo is stored as null, not as an empty string.
		rpc.primaryDataSource = comboText(primaryCombo);
		rpc.backup1DataSource = comboText(backup1Combo);
		rpc.backup2DataSource = comboText(backup2Combo);
		rpc.connectUser = text(connectUserField);

		// Checked in a fixed order, and the interactive code is the fallback, so an empty
		// selection also saves as interactive.
		rpc.whenToRunCode = runContinuousRadio.isSelected() ? RetProcConfig.RunContinuously
			: runHoursRadio.isSelected() ? RetProcConfig.RunPeriodicHour
			: runMinutesRadio.isSelected() ? RetProcConfig.RunPeriodicMinute
			: RetProcConfig.RunInteractive;
		// Must be a whole number of at least 1, and is checked even when the field is disabled
		// because the run is not periodic.
		rpc.whenRunInterval = number(intervalField, 1);
		try
		{
			// A parse failure becomes -1 so the one range check below reports unreadable text and
			// out-of-range values alike.
			rpc.startSecondOfDay = TimeOfDay.hhmmss2seconds(startTimeField.getText());
		}
		catch(NumberFormatException ex)
		{
			rpc.startSecondOfDay = -1;
		}
		// Valid values run from 0 to 86399, that is 00:00:00 to 23:59:59; values checked earlier
		// are already stored in rpc when this throws.
		if (rpc.startSecondOfDay < 0 || rpc.startSecondOfDay >= 86400)
			throw new BadFieldException(startTimeField, LoadResourceBundle.sprintf(
				labels.getString("RetProcGeneralPanel.badStartTimeErr"),
				startTimeField.getText()));

		rpc.runDecodes = runDecodesCheck.isSelected();
		rpc.decodesOutputFormat = comboText(formatCombo);
		rpc.decodesOutputTimeZone = comboText(timeZoneCombo);
		// The name must equal an available zone ID exactly, case included, and is checked even
		// when DECODES output is turned off.
		if (rpc.decodesOutputTimeZone == null
		 || !Arrays.asList(java.util.TimeZone.getAvailableIDs()).contains(rpc.decodesOutputTimeZone))
			throw new BadFieldException(timeZoneCombo, LoadResourceBundle.sprintf(
				labels.getString("RetProcGeneralPanel.badTimeZoneErr"),
				str(rpc.decodesOutputTimeZone)));
		rpc.includeDelimiters = delimCheck.isSelected();
		// The resulting bytes are decoded with the platform's default charset.
		rpc.delimBefore = new String(AsciiUtil.ascii2bin(delimBeforeField.getText()));
		rpc.delimAfter = new String(AsciiUtil.ascii2bin(delimAfterField.getText()));

		// File per run is the fallback when no other output choice is selected.
		rpc.whereToPutCode = fileMsgRadio.isSelected() ? RetProcConfig.OutputFilePerMsg
			: periodicRadio.isSelected() ? RetProcConfig.OutputPeriodic
			: pipeRadio.isSelected() ? RetProcConfig.OutputPipe
			: consumerRadio.isSelected() ? RetProcConfig.OutputConsumer
			: RetProcConfig.OutputFilePerRun;
		// Both may be zero, and both are checked whichever output is chosen.
		rpc.outputPeriodicHours = number(periodHoursField, 0);
		rpc.outputPeriodicMinutes = number(periodMinutesField, 0);
		rpc.pipeCommand = text(pipeCmdField);
		// A pipe command is required only for pipe output; text() has already turned a blank field
		// into null.
		if (rpc.whereToPutCode == RetProcConfig.OutputPipe && rpc.pipeCommand == null)
			throw new BadFieldException(pipeCmdField,
				labels.getString("RetProcGeneralPanel.noPipeCmdErr"));
		rpc.outputConsumerName = comboText(consumerCombo);
		if (rpc.whereToPutCode == RetProcConfig.OutputConsumer && rpc.outputConsumerName == null)
			throw new BadFieldException(consumerCombo,
				labels.getString("RetProcGeneralPanel.noConsumerErr"));
		rpc.consumerArg = text(consumerArgField);
		rpc.outputDirectory = text(outputDirField);
		rpc.outputFilenameTemplate = text(fileTemplateField);
		// File outputs need both a directory and a file name template; the error points at the
		// directory field if that is blank, otherwise at the template field.
		if ((rpc.whereToPutCode == RetProcConfig.OutputFilePerRun
		  || rpc.whereToPutCode == RetProcConfig.OutputFilePerMsg
		  || rpc.whereToPutCode == RetProcConfig.OutputPeriodic)
		 && (rpc.outputDirectory == null || rpc.outputFilenameTemplate == null))
			throw new BadFieldException(
				rpc.outputDirectory == null ? outputDirField : fileTemplateField,
				labels.getString("RetProcGeneralPanel.noOutputFileErr"));
		return rpc;
	}

	/** Enables the fields that belong to the selected choices. */
	private void setEnabledStates()
	{
		// The interval and start time only matter for runs every so many hours or minutes.
		boolean periodicRun = runHoursRadio.isSelected() || runMinutesRadio.isSelected();
		intervalField.setEnabled(periodicRun);
		startTimeField.setEnabled(periodicRun);
		formatCombo.setEnabled(runDecodesCheck.isSelected());
		timeZoneCombo.setEnabled(runDecodesCheck.isSelected());
		delimBeforeField.setEnabled(delimCheck.isSelected());
		delimAfterField.setEnabled(delimCheck.isSelected());
		periodHoursField.setEnabled(periodicRadio.isSelected());
		periodMinutesField.setEnabled(periodicRadio.isSelected());
		pipeCmdField.setEnabled(pipeRadio.isSelected());
		consumerCombo.setEnabled(consumerRadio.isSelected());
		consumerArgField.setEnabled(consumerRadio.isSelected());
		boolean toFile = fileRunRadio.isSelected() || fileMsgRadio.isSelected()
			|| periodicRadio.isSelected();
		outputDirField.setEnabled(toFile);
		fileTemplateField.setEnabled(toFile);
	}

	/**
	 * @return the whole number in the field, at least min
	 * @throws BadFieldException if it is not one
	 */
	private int number(JTextField f, int min)
		throws BadFieldException
	{
		try
		{
			// Trimmed before parsing; a blank field or "0" with a minimum of 1 both fall through
			// to the error.
			int n = Integer.parseInt(f.getText().trim());
			if (n >= min)
				return n;
		}
		catch(NumberFormatException ex) {}
		// The message shows the untrimmed text and the minimum allowed.
		throw new BadFieldException(f, LoadResourceBundle.sprintf(
			labels.getString("RetProcGeneralPanel.badNumberErr"), f.getText(), min));
	}

	/** Shows control characters of a delimiter as the escapes AsciiUtil.ascii2bin reads. */
	private static String escape(String s)
	{
		// A missing delimiter shows as an empty field.
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
		{
			// Backslash is doubled so a literal backslash is not read back as the start of an
			// escape.
			if (c == '\n')
				sb.append("\\n");
			else if (c == '\r')
				sb.append("\\r");
			else if (c == '\t')
				sb.append("\\t");
			else if (c == '\\')
				sb.append("\\\\");
			else if (c < ' ' || c == 127)
				sb.append(String.format("\\x%02x", (int)c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	private static String str(String s)
	{
		return s == null ? "" : s;
	}

	private static String text(JTextField f)
	{
		String s = f.getText().trim();
		// Blank becomes null, which is what the required-field checks test for.
		return s.length() == 0 ? null : s;
	}

	private static String comboText(JComboBox<String> c)
	{
		// Editable combos are read from their editor so typed text that was not yet committed as
		// the selection is still saved.
		Object o = c.isEditable() ? c.getEditor().getItem() : c.getSelectedItem();
		String s = o == null ? "" : o.toString().trim();
		return s.length() == 0 ? null : s;
	}

	private static void setCombo(JComboBox<String> c, String v)
	{
		// Setting the editor too makes a value that is not in the list show in an editable combo;
		// a null value shows as blank.
		c.setSelectedItem(str(v));
		c.getEditor().setItem(str(v));
	}

	/** An editable combo of "" and the DECODES data source names. */
	private static JComboBox<String> dataSourceCombo()
	{
		JComboBox<String> c = new JComboBox<String>();
		// The leading blank item lets no data source be chosen; comboText saves it as null.
		c.addItem("");
		for (String n : Database.getDb().dataSourceList.getNames())
			c.addItem(n);
		c.setEditable(true);
		return c;
	}

	/** An editable combo of the values of a DECODES enum. */
	private static JComboBox<String> enumCombo(String enumName)
	{
		JComboBox<String> c = new JComboBox<String>();
		DbEnum en = Database.getDb().getDbEnum(enumName);
		// If the enum is missing the combo starts empty but stays editable, so a value can still
		// be typed.
		if (en != null)
			for (EnumValue ev : en.values())
				c.addItem(ev.getValue());
		c.setEditable(true);
		return c;
	}

	private JPanel section(String key)
	{
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createTitledBorder(labels.getString(key)));
		// Each section adds itself, so the BoxLayout stacks sections in the order the constructor
		// creates them.
		add(p);
		return p;
	}

	private static void addRow(JPanel p, int row, String key, Component c)
	{
		if (key != null)
			p.add(label(key), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 8, 2, 4), 0, 0));
		// With a label the control sits in column 1 and fills it horizontally; without one it
		// starts at column 0, spans both columns and keeps its preferred size.
		p.add(c, new GridBagConstraints(key != null ? 1 : 0, row, key != null ? 1 : 2, 1, 1.0, 0.0,
			GridBagConstraints.WEST,
			key != null ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE,
			new Insets(2, 4, 2, 8), 0, 0));
	}

	private static JPanel flow(Component... cs)
	{
		// Left-aligned with a 4-pixel gap between items and no vertical gap, so a row of controls
		// reads as one line.
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		for (Component c : cs)
			p.add(c);
		return p;
	}

	private static JLabel label(String key)
	{
		return new JLabel(labels.getString(key));
	}

	private static JRadioButton radio(JRadioButton b, String key)
	{
		// Labels the existing button and returns it, so the button can be set up inline where it
		// is placed.
		b.setText(labels.getString(key));
		return b;
	}

	private static void group(AbstractButton... bs)
	{
		ButtonGroup g = new ButtonGroup();
		for (AbstractButton b : bs)
			g.add(b);
	}
}
