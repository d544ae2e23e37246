/*
 * Builds a panel with two stacked, bordered sections: severities on top and alarm actions below.
 * Each section shows a sortable table next to a column of New, Edit, Delete and Refresh buttons.
 * Every button handler only forwards to the owning TsAlarmsListPanel, which decides what the press
 * does. That panel in turn calls the public methods here to read the current selection and to
 * refresh, delete, modify or look up rows by name. Each of those list operations goes to one of
 * the two table models, which hold the rows and receive this panel when they are built.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.AlarmAction;
import com.pelrifen.analysis.alarms.Severity;

import decodes.gui.SortingListTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

public class TsAlarmsListSelectPanel
	extends JPanel
{
	/**
	 * Owner that receives every button press forwarded by the handlers below; set once in the
	 * constructor.
	 */
	private TsAlarmsListPanel tsAlarmsListPanel;
	private BorderLayout mainBorderLayout = new BorderLayout();
	private JScrollPane jScrollPane = new JScrollPane();
	private JPanel centerPanel = new JPanel();
	private GridBagLayout centerPanelGridBagLayout = new GridBagLayout();
	private JPanel severityPanel = new JPanel();
	private GridBagLayout severityPanelGridBagLayout = new GridBagLayout();
	private JPanel actionPanel = new JPanel();
	private GridBagLayout actionPanelGridBagLayout = new GridBagLayout();
	private TitledBorder severityPanelTitledBorder;
	private TitledBorder actionPanelTitledBorder;
	private JScrollPane severityJScrollPane = new JScrollPane();
	private JScrollPane actionJScrollPane = new JScrollPane();
	private JButton severityNewButton = new JButton();
	private JButton severityEditButton = new JButton();
	private JButton severityDeleteButton = new JButton();
	private JButton severityRefreshButton = new JButton();
	private JButton actionNewButton = new JButton();
	private JButton actionEditButton = new JButton();
	private JButton actionDeleteButton = new JButton();
	private JButton actionRefreshButton = new JButton();
	/**
	 * Row holders behind the two tables; the getSelected methods pass a table row index straight
	 * into these models.
	 */
	private SeveritiesSelectTableModel severityModel;
	private ActionsSelectTableModel actionModel;
	private SortingListTable severityListTable;
	private SortingListTable actionListTable;

	// Internationalized GUI Labels:
	public String severitiesPanelTitleLabelStr;
	public String actionsPanelTitleLabelStr;
	public String newButtonLabelStr;
	public String editButtonLabelStr;
	public String deleteButtonLabelStr;
	public String refreshButtonLabelStr;
	public String idColumnLabel;
	public String nameColumnLabel;
	public String descriptionColumnLabel;

	public String module = "TsAlarmsListSelectPanel";

	/**
	 * Needs a bundle holding every TsAlarmsListSelectPanel key read below;
	 * ResourceBundle.getString throws MissingResourceException for an absent key, and then no
	 * panel is built. A failure inside jbInit, by contrast, is only printed, leaving a constructed
	 * panel with a partial layout.
	 */
	public TsAlarmsListSelectPanel(TsAlarmsListPanel parentIn, ResourceBundle labelDescriptions)
	{
		tsAlarmsListPanel = parentIn;

		// Load GUI labels:
		severitiesPanelTitleLabelStr = labelDescriptions.getString("TsAlarmsListSelectPanel.severitiesPanelTitle");
		actionsPanelTitleLabelStr = labelDescriptions.getString("TsAlarmsListSelectPanel.actionsPanelTitle");
		newButtonLabelStr = labelDescriptions.getString("TsAlarmsListSelectPanel.newButtonLabel");
		editButtonLabelStr = labelDescriptions.getString("TsAlarmsListSelectPanel.editButtonLabel");
		deleteButtonLabelStr = labelDescriptions.getString("TsAlarmsListSelectPanel.deleteButtonLabel");
		refreshButtonLabelStr = labelDescriptions.getString("TsAlarmsListSelectPanel.refreshButtonLabel");
		idColumnLabel = labelDescriptions.getString("TsAlarmsListSelectPanel.idColumnLabel");
		nameColumnLabel = labelDescriptions.getString("TsAlarmsListSelectPanel.nameColumnLabel");
		descriptionColumnLabel = labelDescriptions.getString("TsAlarmsListSelectPanel.descriptionColumnLabel");

		// Initialize models and tables:
		severityModel = new SeveritiesSelectTableModel(this);
		// Labels are read before this point so the public label fields are already filled when
		// each model receives this panel. Both tables start in single-row selection.
		severityListTable = new SortingListTable(severityModel, new int[] { 10, 33, 48 });
		severityListTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setMultipleSeveritiesSelection(false);

		actionModel = new ActionsSelectTableModel(this);
		actionListTable = new SortingListTable(actionModel, new int[] { 10, 33, 48 });
		actionListTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setMultipleActionsSelection(false);

		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Switches the severity table between one row and any number of row ranges; with multiple
	 * ranges on, getSelectedSeverity still returns only the first selected row.
	 */
	public void setMultipleSeveritiesSelection(boolean ok)
	{
		severityListTable.getSelectionModel().setSelectionMode(ok ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Same switch for the action table; getSelectedAlarmAction likewise reports only the first
	 * selected row.
	 */
	public void setMultipleActionsSelection(boolean ok)
	{
		actionListTable.getSelectionModel().setSelectionMode(ok ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);

	}

	/**
	 * Reads the label strings, so it can only run after the constructor has loaded them. In both
	 * sections the table's scroll pane sits in column 0 with weight 1.0 and fill BOTH, taking all
	 * spare width and height. The four buttons stack in column 1 with weight 0 and stretch only to
	 * that column's width.
	 */
	private void jbInit()
		throws Exception
	{
		this.setLayout(mainBorderLayout);
		severityPanelTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), severitiesPanelTitleLabelStr);
		severityNewButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				severityNewButton_actionPerformed(e);
			}
		});
		severityEditButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e) {
				severityEditButton_actionPerformed(e);
			}
		});
		severityDeleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				severityDeleteButton_actionPerformed(e);
			}
		});
		severityRefreshButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				severityRefreshButton_actionPerformed(e);
			}
		});
		severityNewButton.setText(newButtonLabelStr);
		severityEditButton.setText(editButtonLabelStr);
		severityDeleteButton.setText(deleteButtonLabelStr);
		severityRefreshButton.setText(refreshButtonLabelStr);
		severityPanel.setLayout(severityPanelGridBagLayout);
		severityPanel.setBorder(severityPanelTitledBorder);
		severityJScrollPane.getViewport().add(severityListTable, null);
		// A gridheight of 4 lets the table run the full height of the four-button stack.
		severityPanel.add(
				severityJScrollPane,
				new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 5, 4, 5), 0, 0));
		severityPanel.add(
				severityNewButton,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 12, 0, 12), 0, 0));
		severityPanel.add(
				severityEditButton,
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 2, 12), 16, 0));
		severityPanel.add(
				severityDeleteButton,
				new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 2, 12), 16, 0));
		// GridBagLayout gives the spanning scroll pane's weight to the last row it covers, row 3,
		// so that row absorbs any extra height; the NORTH anchor keeps Refresh at the top of that
		// row, just under Delete.
		severityPanel.add(
				severityRefreshButton,
				new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 2, 12), 16, 0));

		// The action section repeats the severity layout exactly, with its own border, buttons and
		// handlers.
		actionPanelTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), actionsPanelTitleLabelStr);
		actionNewButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				actionNewButton_actionPerformed(e);
			}
		});
		actionEditButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				actionEditButton_actionPerformed(e);
			}
		});
		actionDeleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				actionDeleteButton_actionPerformed(e);
			}
		});
		actionRefreshButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				actionRefreshButton_actionPerformed(e);
			}
		});
		actionNewButton.setText(newButtonLabelStr);
		actionEditButton.setText(editButtonLabelStr);
		actionDeleteButton.setText(deleteButtonLabelStr);
		actionRefreshButton.setText(refreshButtonLabelStr);
		actionPanel.setLayout(actionPanelGridBagLayout);
		actionPanel.setBorder(actionPanelTitledBorder);
		actionJScrollPane.getViewport().add(actionListTable, null);
		actionPanel.add(
				actionJScrollPane,
				new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 5, 4, 5), 0, 0));
		actionPanel.add(
				actionNewButton,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 12, 0, 12), 0, 0));
		actionPanel.add(
				actionEditButton,
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 2, 12), 16, 0));
		actionPanel.add(
				actionDeleteButton,
				new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 2, 12), 16, 0));
		actionPanel.add(
				actionRefreshButton,
				new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 2, 12), 16, 0));
		centerPanel.setLayout(centerPanelGridBagLayout);
		// Both sections have weight 1.0 in one column, so they share extra height equally and each
		// fills the full width. The 30-pixel top inset here and bottom inset below leave margin
		// only at the outer edges, and ipadx 55 with ipady 7 enlarge each section's minimum size.
		centerPanel.add(
				severityPanel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(30, 0, 0, 0), 55, 7));
		centerPanel.add(
				actionPanel,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 30, 0), 55, 7));
		this.add(centerPanel, BorderLayout.CENTER);
	}

	/**
	 * Each handler ignores its event and calls the matching TsAlarmsListPanel method, so the real
	 * behaviour of New, Edit, Delete and Refresh lives there.
	 */
	public void severityNewButton_actionPerformed(ActionEvent e)
	{
		tsAlarmsListPanel.severityNewPressed();
	}

	public void severityEditButton_actionPerformed(ActionEvent e)
	{
		tsAlarmsListPanel.severityEditPressed();
	}

	public void severityDeleteButton_actionPerformed(ActionEvent e)
	{
		tsAlarmsListPanel.severityDeletePressed();
	}

	public void severityRefreshButton_actionPerformed(ActionEvent e)
	{
		tsAlarmsListPanel.severityRefreshPressed();
	}

	public void actionNewButton_actionPerformed(ActionEvent e)
	{
		tsAlarmsListPanel.actionNewPressed();
	}

	public void actionEditButton_actionPerformed(ActionEvent e)
	{
		tsAlarmsListPanel.actionEditPressed();
	}

	public void actionDeleteButton_actionPerformed(ActionEvent e)
	{
		tsAlarmsListPanel.actionDeletePressed();
	}

	public void actionRefreshButton_actionPerformed(ActionEvent e)
	{
		tsAlarmsListPanel.actionRefreshPressed();
	}

	/**
	 * Returns null when no row is selected, since JTable.getSelectedRow reports -1 then; otherwise
	 * the first selected row index is handed to the model unchanged.
	 */
	public Severity getSelectedSeverity()
	{
		int r = severityListTable.getSelectedRow();
		if (r == -1)
			return null;
		return severityModel.getSeverityAt(r);
	}

	/**
	 * Same lookup for the action table, where -1 from getSelectedRow likewise becomes null.
	 */
	public AlarmAction getSelectedAlarmAction()
	{
		int r = actionListTable.getSelectedRow();
		if (r == -1)
			return null;
		return actionModel.getAlarmActionAt(r);
	}

	/**
	 * The list operations from here on never touch the tables directly; each forwards to the
	 * owning table model.
	 */
	public void refreshAlarmActionList()
	{
		actionModel.refresh();
	}

	public void refreshSeverityList()
	{
		severityModel.refresh();
	}

	public void deleteAlarmAction(AlarmAction aa)
	{
		actionModel.deleteAlarmAction(aa);
	}

	public void deleteSeverity(Severity s)
	{
		severityModel.deleteSeverity(s);
	}

	/**
	 * Name lookup answered entirely by the action model.
	 */
	public boolean aaExistsInList(String name)
	{
		return actionModel.aaExistsInList(name);
	}

	public boolean severityExistsInList(String name)
	{
		return severityModel.severityExistsInList(name);
	}

	/**
	 * Passes both the old and the new AlarmAction to the model, which carries out the replacement.
	 */
	public void modifyAlarmActionList(AlarmAction oldaa, AlarmAction newaa)
	{
		actionModel.modifyAlarmActionList(oldaa, newaa);
	}

	/**
	 * Severity counterpart of modifyAlarmActionList, handled by the severity model.
	 */
	public void modifySeverityList(Severity oldS, Severity newS)
	{
		severityModel.modifySeverityList(oldS, newS);
	}
}
