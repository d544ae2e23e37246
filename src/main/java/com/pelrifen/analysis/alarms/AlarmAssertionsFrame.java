/*
 * Shows the alarm assertions from tsDb in a sortable, read-only table. The user picks either
 * current alarms only or current plus historical alarms, the latter bounded by a from/to date
 * pair. The constructor loads every label from the resource bundle before it builds the date
 * pickers and the table model, because the model copies its column headers from this frame's
 * public label fields. The radio buttons enable or disable the pickers, Refresh reloads the model
 * with the chosen mode and dates, and View opens a detail dialog for the selected row. Closing
 * disposes the window and, unless setExitOnClose(false) was called, ends the JVM.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.SortingListTable;
import decodes.gui.TopFrame;

import ilex.gui.DateTimeCalendar;
import ilex.util.Logger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class AlarmAssertionsFrame extends TopFrame
{
	private DateTimeCalendar fromDTC = null;
	private DateTimeCalendar toDTC = null;
	/**
	 * Defaults to true, so closing calls System.exit unless a caller that embeds this frame clears
	 * it through setExitOnClose before the window is closed.
	 */
	private boolean exitOnClose = true; // default behavior.
	private ResourceBundle labelDescriptions;
	private TempestTsdb tsDb;
	/**
	 * Prefix for log messages here; the table model appends ":AlarmAssertionsTableModel" to it for
	 * its own prefix.
	 */
	public String module = "AlarmAssertionsFrame";
	private JRadioButton currentAlarmsRadio, curHistoricalRadio;
	private AlarmAssertionsTableModel aaTableModel;
	private SortingListTable aaListTable;
	private String frameTitle, topPanelLabel, fromDTCLabel, toDTCLabel, 
				currentAlarmsLabel,	currentPlusHistoricalLabel, viewButtonLabel, refreshButtonLabel, 
				closeButtonLabel, viewErrMsg, errorLabel;
	/**
	 * Public because AlarmAssertionsTableModel reads them as its column headers, so they must be
	 * set before the model is constructed.
	 */
	public String dataIdColumnLabel, siteColumnLabel, tsNameColumnLabel, assertTimeColumnLabel, 
				endTimeColumnLabel, severityColumnLabel, flagsColumnLabel;

	public AlarmAssertionsFrame(TempestTsdb tsDb, ResourceBundle labelDescriptions)
	{
		super();
		this.labelDescriptions = labelDescriptions;
		this.tsDb = tsDb;
		// Must run first: the date pickers take fromDTCLabel and toDTCLabel, and the model reads
		// the column label fields in its constructor. A missing key makes ResourceBundle.getString
		// throw MissingResourceException, so the frame is never built.
		setAllLabels(labelDescriptions);
		String timeZoneStr = "UTC";
		final long MS_PER_DAY = 3600 * 24 * 1000L;
		// Integer division floors the current epoch milliseconds to today's UTC midnight, then
		// steps back one day. Example: at 1,000,000,000,000 ms the day number is 11574, and (11574
		// - 1) * 86,400,000 gives 999,907,200,000 ms.
		Date yesterdayMidnight = new Date(((System.currentTimeMillis() / MS_PER_DAY) - 1) * MS_PER_DAY);
		fromDTC = new DateTimeCalendar(fromDTCLabel, yesterdayMidnight, "dd MMM yyyy", timeZoneStr);
		toDTC = new DateTimeCalendar(toDTCLabel, new Date(), "dd MMM yyyy", timeZoneStr);
		// The pickers start disabled because the current-alarms radio starts selected; the radio
		// listeners toggle them afterwards.
		fromDTC.setEnabled(false);
		toDTC.setEnabled(false);
		// The first load passes historical=false to match the default radio, and the model queries
		// the database inside its constructor.
		aaTableModel = new AlarmAssertionsTableModel(this, tsDb, fromDTC.getDate(), toDTC.getDate(), false, timeZoneStr);
		// Seven values, one for each of the model's seven columns.
		aaListTable = new SortingListTable(aaTableModel, new int[] { 15, 20, 20, 30, 30, 45, 16 });
		// turn off table column reordering
		aaListTable.getTableHeader().setReorderingAllowed(false);
		aaListTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		jbInit();
		// With DO_NOTHING_ON_CLOSE, the window's close button goes through doClose just like the
		// Close button, so both follow the exitOnClose rule.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				doClose();
			}
		});
	}
	
	/**
	 * Builds two panels stacked vertically. The top panel holds the mode radios, with the pickers
	 * beside the historical radio. The bottom panel holds the scrolling table, with View and
	 * Refresh to its right and Close below it.
	 */
	private void jbInit()
	{
		JPanel mainPanel = new JPanel();
		JPanel topPanel = new JPanel();
		JPanel tablePanel = new JPanel();
		JScrollPane aaJScrollPane = new JScrollPane();
		currentAlarmsRadio = new JRadioButton();
		curHistoricalRadio = new JRadioButton();
		ButtonGroup alarmRadios = new ButtonGroup();
		JButton viewButton = new JButton();
		JButton refreshButton = new JButton();
		JButton closeButton = new JButton();

		this.setTitle(frameTitle);
		this.setSize(800, 700);
		this.setContentPane(mainPanel);
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		
		topPanel.setLayout(new GridBagLayout());
		// Starts selected to agree with the disabled pickers and with the non-historical initial
		// query.
		currentAlarmsRadio.setSelected(true);
		currentAlarmsRadio.setText(currentAlarmsLabel);
		curHistoricalRadio.setText(currentPlusHistoricalLabel);
		alarmRadios.add(currentAlarmsRadio);
		alarmRadios.add(curHistoricalRadio);
		
		// The radio listeners only toggle the pickers; the table keeps its rows until Refresh is
		// pressed.
		currentAlarmsRadio.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fromDTC.setEnabled(false);
				toDTC.setEnabled(false);
			}
		});
		
		curHistoricalRadio.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fromDTC.setEnabled(true);
				toDTC.setEnabled(true);
			}
		});

		topPanel.add(currentAlarmsRadio, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 30), 0, 0));

		topPanel.add(curHistoricalRadio, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

		topPanel.add(fromDTC, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(4, 10, 0, 10), 0, 0));

		topPanel.add(toDTC, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

		mainPanel.add(topPanel);
		Border topPanelborder = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), topPanelLabel);
		topPanel.setBorder(topPanelborder);
		
		viewButton.setText(viewButtonLabel);
		refreshButton.setText(refreshButtonLabel);
		closeButton.setText(closeButtonLabel);
		
		viewButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewButton_actionPerformed(e);
			}
		});
		
		refreshButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshButton_actionPerformed(e);
			}
		});
		
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doClose();
			}
		});
		
		tablePanel.setLayout(new GridBagLayout());
		aaJScrollPane.getViewport().add(aaListTable, null);
		// Weights of 1.0 and BOTH fill give all extra space to the table when the window is
		// resized.
		tablePanel.add(aaJScrollPane, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets(4, 5, 4, 5), 0, 0));

		tablePanel.add(viewButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(2, 12, 0, 12), 0, 0));

		tablePanel.add(refreshButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets(5, 12, 2, 12), 16, 0));

		tablePanel.add(closeButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.NONE, new Insets(5, 12, 20, 12), 16, 0));

		mainPanel.add(tablePanel);
	}
	
	public void setExitOnClose(boolean tf)
	{
		exitOnClose = tf;
	}
	
	/**
	 * Dispose runs first, so the window is released even when the process keeps running.
	 */
	private void doClose()
	{
		this.dispose();
		if (exitOnClose)
			System.exit(0);
	}
	
	private void setAllLabels(ResourceBundle labelDescriptions)
	{
		this.frameTitle = labelDescriptions.getString("AlarmAssertionsFrame.frameTitle");
		this.topPanelLabel = labelDescriptions.getString("AlarmAssertionsFrame.topPanelLabel");
		this.fromDTCLabel = labelDescriptions.getString("AlarmAssertionsFrame.fromDTCLabel");
		this.toDTCLabel = labelDescriptions.getString("AlarmAssertionsFrame.toDTCLabel");
		this.currentAlarmsLabel = labelDescriptions.getString("AlarmAssertionsFrame.currentAlarmsLabel");
		this.currentPlusHistoricalLabel = labelDescriptions.getString("AlarmAssertionsFrame.currentPlusHistoricalLabel");
		this.viewButtonLabel = labelDescriptions.getString("AlarmAssertionsFrame.viewButtonLabel"); 
		this.refreshButtonLabel = labelDescriptions.getString("AlarmAssertionsFrame.refreshButtonLabel");
		this.closeButtonLabel = labelDescriptions.getString("AlarmAssertionsFrame.closeButtonLabel");
		this.dataIdColumnLabel = labelDescriptions.getString("AlarmAssertionsFrame.dataIdColumnLabel");
		this.siteColumnLabel = labelDescriptions.getString("AlarmAssertionsFrame.siteColumnLabel");
		this.tsNameColumnLabel = labelDescriptions.getString("AlarmAssertionsFrame.tsNameColumnLabel");
		this.assertTimeColumnLabel = labelDescriptions.getString("AlarmAssertionsFrame.assertTimeColumnLabel");
		this.endTimeColumnLabel = labelDescriptions.getString("AlarmAssertionsFrame.endTimeColumnLabel");
		this.severityColumnLabel = labelDescriptions.getString("AlarmAssertionsFrame.severityColumnLabel");
		this.flagsColumnLabel = labelDescriptions.getString("AlarmAssertionsFrame.flagsColumnLabel");
		this.viewErrMsg = labelDescriptions.getString("AlarmAssertionsFrame.viewErrMsg");
		// This label comes from the shared generic bundle of AlarmAssertions, not from this
		// frame's bundle.
		this.errorLabel = AlarmAssertions.getGenericLabels().getString("errorLabel");
	}
	
	private void viewButton_actionPerformed(ActionEvent e)
	{
		// getSelectedRow returns -1 when no row is selected; that case shows an error dialog and
		// stops. Otherwise the index is passed straight to the model as a row index.
		int r = aaListTable.getSelectedRow();
		if (r == -1)
		{
			JOptionPane.showMessageDialog(this, viewErrMsg, errorLabel, JOptionPane.ERROR_MESSAGE);
			return;
		}
		AlarmAssertion aa = aaTableModel.getAlarmAssertionAt(r);
		if (aa != null)
		{
			AlarmAssertionsDialog dlg = new AlarmAssertionsDialog(this, tsDb, labelDescriptions);
			dlg.fillValues(aa);
			launchDialog(dlg);
		}
		else
			Logger.instance().failure(module + " The select Alarm Assertion rec is null.");	
	}
	
	/**
	 * Acts only when the assertion reports isWasDismissed. In current-only mode the model deletes
	 * the matching row, matched by data id, source id and assert time. In historical mode the row
	 * stays and the table is only redrawn.
	 */
	public void alarmChangedToDismissed(AlarmAssertion aa)
	{
		if (aa.isWasDismissed())
		{
			if (!this.curHistoricalRadio.isSelected())
				aaTableModel.deleteAlarmAssertion(aa);
			else
				aaTableModel.fireTableDataChanged();
		}
	}
	
	private void refreshButton_actionPerformed(ActionEvent e)
	{
		// The mode is read from the radio when Refresh is pressed, not when the radio changes.
		boolean historical = false;
		if (this.curHistoricalRadio.isSelected())
			historical = true;
		// The reload happens only when both pickers return a date; otherwise Refresh does nothing.
		if (fromDTC != null && fromDTC.getDate() != null
			&& toDTC != null && toDTC.getDate() != null)
			aaTableModel.refresh(fromDTC.getDate(), toDTC.getDate(), historical);
	}

}
