/*
 * Presents a single AlarmAssertion in read-only fields and lets the user act on it through three
 * buttons. The constructor builds the layout once and sizes the window. fillValues must then be
 * called before any button is pressed, since saveCommentPressed and dismissPressed both read the
 * aa field it sets. Database work goes through TempestTsdb, and any DbIoException is logged and
 * shown in a message box rather than passed up. After a successful dismiss the parent frame is
 * told, and then the dialog closes.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Modal dialog showing one alarm assertion. The user may save a comment on it and, for a current
 * assertion, dismiss it: the assertion row is deleted and written to history with the end time,
 * the dismissed mark and the user name, and the parent frame is told.
 */
public class AlarmAssertionsDialog extends JDialog
{
	private AlarmAssertionsFrame parent;
	private TempestTsdb tsDb;
	private ResourceBundle labels;
	private AlarmAssertion aa = null;
	/**
	 * Shared by every time field through fmt; the constructor pins it to UTC, so shown times do
	 * not depend on the JVM's default zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	private JTextField dataIdField = new JTextField();
	private JTextField siteField = new JTextField();
	private JTextField tsNameField = new JTextField();
	private JTextField assertTimeField = new JTextField();
	private JTextField endTimeField = new JTextField();
	private JTextField severityField = new JTextField();
	private JTextField flagsField = new JTextField();
	private JTextField sourceField = new JTextField();
	private JTextField dismissedField = new JTextField();
	private JTextField dismissedByField = new JTextField();
	private JTextArea messageArea = new JTextArea(3, 40);
	private JTextArea commentArea = new JTextArea(3, 40);
	private JButton dismissButton = new JButton();

	/**
	 * @param parent the frame that lists the assertions
	 * @param tsDb the database
	 * @param labels the alarms resource bundle
	 */
	public AlarmAssertionsDialog(AlarmAssertionsFrame parent, TempestTsdb tsDb, ResourceBundle labels)
	{
		// The true flag makes the dialog modal, so the parent frame is blocked until the dialog is
		// disposed.
		super(parent, labels.getString("AlarmAssertionsDialog.title"), true);
		this.parent = parent;
		this.tsDb = tsDb;
		this.labels = labels;
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// jbInit must run before pack so that pack can size the window to the finished layout.
		jbInit();
		pack();
	}

	private void jbInit()
	{
		JPanel fieldPanel = new JPanel(new GridBagLayout());
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		messageArea.setEditable(false);
		commentArea.setLineWrap(true);
		commentArea.setWrapStyleWord(true);
		// keys and comps are parallel arrays: entry i of each forms grid row i, with the label in
		// column 0 and its component in column 1.
		String keys[] = { "dataIdLabel", "siteLabel", "tsNameLabel", "assertTimeLabel",
			"endTimeLabel", "severityLabel", "flagsLabel", "sourceLabel", "dismissedLabel",
			"dismissedByLabel", "messageLabel", "commentLabel" };
		JComponent comps[] = { dataIdField, siteField, tsNameField, assertTimeField,
			endTimeField, severityField, flagsField, sourceField, dismissedField,
			dismissedByField, new JScrollPane(messageArea), new JScrollPane(commentArea) };
		for(int i = 0; i < keys.length; i++)
		{
			// Only the text fields are switched to read-only here; messageArea was made read-only
			// above, which leaves commentArea as the one editable component.
			if (comps[i] instanceof JTextField)
				((JTextField)comps[i]).setEditable(false);
			// The bundle key is the key plus a prefix, e.g. "siteLabel" is looked up as
			// "AlarmAssertionsDialog.siteLabel".
			fieldPanel.add(new JLabel(labels.getString("AlarmAssertionsDialog." + keys[i])),
				new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
					GridBagConstraints.NONE, new Insets(4, 10, 2, 4), 0, 0));
			// Rows 0 to 9 are single-line fields that fill only horizontally. Rows 10 and 11 are
			// the message and comment scroll panes, which get vertical weight 1.0 and fill both
			// ways, so they take any extra height when the dialog grows.
			fieldPanel.add(comps[i],
				new GridBagConstraints(1, i, 1, 1, 1.0, i < 10 ? 0.0 : 1.0, GridBagConstraints.WEST,
					i < 10 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.BOTH,
					new Insets(4, 0, 2, 10), 0, 0));
		}

		JButton saveButton = new JButton(labels.getString("AlarmAssertionsDialog.saveCommentButton"));
		dismissButton.setText(labels.getString("AlarmAssertionsDialog.dismissButton"));
		JButton closeButton = new JButton(labels.getString("AlarmAssertionsDialog.closeButton"));
		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveCommentPressed();
			}
		});
		dismissButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dismissPressed();
			}
		});
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Closing does not save, so comment text that was not saved is lost.
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(saveButton);
		buttonPanel.add(dismissButton);
		buttonPanel.add(closeButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fieldPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Shows the assertion. Dismiss is enabled only for a current assertion (no end time).
	 * @param aa the assertion
	 */
	public void fillValues(AlarmAssertion aa)
	{
		this.aa = aa;
		DataDescriptor dd = aa.getDataDescriptor();
		// Concatenating with "" turns the numeric id into its decimal text.
		dataIdField.setText("" + aa.getDataId());
		// A missing descriptor or site leaves the field blank.
		siteField.setText(dd == null || dd.getSite() == null ? "" : dd.getSite().getDisplayName());
		tsNameField.setText(dd == null || dd.getTsName() == null ? "" : dd.getTsName());
		assertTimeField.setText(fmt(aa.getAssertTime()));
		endTimeField.setText(fmt(aa.getEndTime()));
		severityField.setText(aa.getDisplaySeverity() == null ? "" : aa.getDisplaySeverity());
		// tsDb converts the raw flag bits into their limit-code text.
		flagsField.setText(tsDb.flags2LimitCodes(aa.getFlagValue()));
		sourceField.setText(aa.getDisplaySource() == null ? "" : aa.getDisplaySource());
		dismissedField.setText(labels.getString(aa.isWasDismissed()
			? "AlarmAssertionsDialog.yes" : "AlarmAssertionsDialog.no"));
		dismissedByField.setText(aa.getDismissedBy() == null ? "" : aa.getDismissedBy());
		messageArea.setText(aa.getMessage() == null ? "" : aa.getMessage());
		commentArea.setText(aa.getComment() == null ? "" : aa.getComment());
		// An assertion that already has an end time is in history and cannot be dismissed again.
		dismissButton.setEnabled(aa.getEndTime() == null);
	}

	private String fmt(Date d)
	{
		return d == null ? "" : dateFormat.format(d);
	}

	/** Stores the comment in the assertion row, or in the history row of an ended one. */
	private void saveCommentPressed()
	{
		String comment = commentArea.getText();
		try
		{
			// A current assertion keeps its comment in the assertion row, and an ended one keeps
			// it in the history row.
			if (aa.getEndTime() == null)
				tsDb.updateAlarmAssertion(aa.getDataId(), aa.getSourceId(), comment);
			else
				tsDb.updateAlarmHistory(aa.getDataId(), aa.getSourceId(), comment);
			// The in-memory copy is updated only after the database call succeeds; on a
			// DbIoException aa keeps its old comment.
			aa.setComment(comment);
		}
		catch(DbIoException ex)
		{
			showDbError(ex);
		}
	}

	/** Moves the assertion to history as dismissed by the user, then tells the frame. */
	private void dismissPressed()
	{
		try
		{
			// aa is changed only after this delete succeeds.
			tsDb.deleteAlarmAssertion(aa.getDataId(), aa.getSourceId());
			// The text area is read again here, so comment edits that were not saved still go into
			// the history row.
			aa.setComment(commentArea.getText());
			aa.setEndTime(new Date());
			aa.setWasDismissed(true);
			// Records the operating-system account name that the JVM runs under.
			aa.setDismissedBy(System.getProperty("user.name"));
			tsDb.writeAlarmHistory(aa);
		}
		catch(DbIoException ex)
		{
			showDbError(ex);
			// On failure the dialog stays open and the parent frame is not told.
			return;
		}
		Logger.instance().info("Alarm on data id " + aa.getDataId() + " dismissed by "
			+ aa.getDismissedBy());
		// The frame is told before the dialog closes, while aa holds the end time and dismissed
		// fields.
		parent.alarmChangedToDismissed(aa);
		dispose();
	}

	private void showDbError(DbIoException ex)
	{
		// The exception is logged at failure level and then shown to the user with the dialog's
		// title.
		Logger.instance().failure("AlarmAssertionsDialog: " + ex);
		JOptionPane.showMessageDialog(this, labels.getString("AlarmAssertionsDialog.dbErrorMsg")
			+ " " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
	}
}
