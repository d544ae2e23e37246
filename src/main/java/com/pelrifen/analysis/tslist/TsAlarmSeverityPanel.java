package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.AlarmAction;
import com.pelrifen.analysis.alarms.Severity;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.db.Constants;
import decodes.dbeditor.ChangeTracker;
import decodes.gui.SortingListTable;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;
import ilex.util.TextUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
The panel in the right split pane when a Severity is selected in the
Alarm Severity List Select Panel
*/
public class TsAlarmSeverityPanel extends TsDbEditorTab 
	implements TsEntityOpsController, ChangeTracker
{
	private Severity severity;//This is a local copy of the current Severity
	private Severity oldSeverity;//This is a copy of the get from Db Severity
	private TsEntityOpsPanel tsEntityOpsPanel;
	private TsDbEditorFrame parent;
	private BorderLayout mainBorderLayout = new BorderLayout();
	private JPanel northPanel = new JPanel();
	private GridBagLayout northPanelGridBagLayout = new GridBagLayout();
	private JPanel centerPanel = new JPanel();
	private GridBagLayout centerPanelGridBagLayout = new GridBagLayout();
	private JPanel alarmActionsPanel = new JPanel();
	private GridBagLayout alarmActionsPanelGridBagLayout = new GridBagLayout();
	private TitledBorder alarmActionsPanelTitledBorder;
	private JLabel severityIdLabel = new JLabel();
	private JTextField severityIdTextField = new JTextField();
	private JLabel severityNameLabel = new JLabel();
	private JTextField severityNameTextField = new JTextField();
	private JButton renameButton = new JButton();
	private JLabel lastModifiedLabel = new JLabel();
	private JTextField lastModifiedTextField = new JTextField();
	private JLabel descriptionLabel = new JLabel();
	private JTextArea descriptionTextArea = new JTextArea();
	private JScrollPane descJScrollPane = new JScrollPane();
	private JButton alarmActionsAddButton = new JButton();
	private JButton alarmActionsDeleteButton = new JButton();
	private ActionsSelectTableModel alarmActionsListTableModel;
	private SortingListTable alarmActionsListTable;
	private JScrollPane alarmActionsJScrollPane = new JScrollPane();

	private String severityIdLabelStr;
	private String severityNameLabelStr;
	private String renameLabelStr;
	private String lastModifiedLabelStr;
	private String descriptionLabelStr;
	private String alarmActionsTitleLabelStr;
	private String addButtonLabelStr;
	private String deleteButtonLabelStr;
	private String severityNameRequired;
	private String severityNameErrorMsg;
	private String severityNameExistsErrorMsg;
	private ResourceBundle labelDescriptions;
	private String deleteAlarmMsg;		
	private String deleteAlarmConfMsg1;	
	private String deleteAlarmConfMsg2;	
	private String saveChangesLabel;
	//These tags are from TsAlarmsListSelectPanel
	public String tableIdStr;
	public String tableNameStr;
	public String tableDescriptionStr;


	public String module = "TsAlarmSeverityPanel";


	/**
	This constructor calls initialize labels, sets up table, and calls jbInit
	* @param labelDescriptions is the resource bundle reference for this Panel
	*/
	public TsAlarmSeverityPanel(ResourceBundle labelDescriptions)
	{
		this.labelDescriptions = labelDescriptions;
		tsEntityOpsPanel = new TsEntityOpsPanel(this, labelDescriptions);
		setAllLabels(labelDescriptions);

		 alarmActionsListTableModel = new ActionsSelectTableModel(this);
		 // Sets the column widths for the action table, which has three columns.
		 alarmActionsListTable = new SortingListTable(alarmActionsListTableModel,
			 new int[] {10, 33, 48});
		 alarmActionsListTable.getTableHeader().setReorderingAllowed(false);
		 alarmActionsListTable.getSelectionModel().setSelectionMode(
			ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		try 
		{
			//the name is changed only through the rename button
			severityNameTextField.setEditable(false);
			jbInit();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	/**
	This method initializes all the Panel labels variables
	* @param labelDescriptions is the resource bundle reference for this Panel
	*/
	private void setAllLabels(ResourceBundle labelDescriptions)
	{
		//labels are a specific to this panel
		severityIdLabelStr = labelDescriptions.getString(
			"TsAlarmSeverityPanel.severityIdLabel")+":";
		severityNameLabelStr = labelDescriptions.getString(
			"TsAlarmSeverityPanel.severityNameLabel")+":";
		renameLabelStr = labelDescriptions.getString(
			"TsAlarmSeverityPanel.renameLabel");
		lastModifiedLabelStr = labelDescriptions.getString(
			"TsAlarmSeverityPanel.lastModifiedLabel")+":";
		descriptionLabelStr = labelDescriptions.getString(
			"TsAlarmSeverityPanel.descriptionLabel")+":";
		alarmActionsTitleLabelStr = labelDescriptions.getString(
			"TsAlarmsListSelectPanel.actionsPanelTitle");
		addButtonLabelStr = labelDescriptions.getString(
			"TsAlarmSeverityPanel.addButtonLabel");
		deleteButtonLabelStr = labelDescriptions.getString(
			"TsAlarmSeverityPanel.deleteButtonLabel");
		severityNameRequired = labelDescriptions.getString(
			"TsAlarmSeverityPanel.severityNameRequired");
		severityNameErrorMsg = labelDescriptions.getString(
			"TsAlarmSeverityPanel.severityNameErrorMsg");
		severityNameExistsErrorMsg = labelDescriptions.getString(
			"TsAlarmSeverityPanel.severityNameExistsErrorMsg");
		deleteAlarmMsg = labelDescriptions.getString(
			"TsAlarmSeverityPanel.deleteAlarmMsg");		
		deleteAlarmConfMsg1 = labelDescriptions.getString(
			"TsAlarmSeverityPanel.deleteAlarmConfMsg1");	
		deleteAlarmConfMsg2 = labelDescriptions.getString(
			"TsAlarmSeverityPanel.deleteAlarmConfMsg2");	
		saveChangesLabel = TsDbEditor.getGenericLabels().getString(
			"saveChangesLabel");

		//these labels are default from TsAlarmsListSelectPanel
		tableIdStr = labelDescriptions.getString(
			"TsAlarmsListSelectPanel.idColumnLabel");
		tableNameStr = labelDescriptions.getString(
			"TsAlarmsListSelectPanel.nameColumnLabel");
		tableDescriptionStr = labelDescriptions.getString(
			"TsAlarmsListSelectPanel.descriptionColumnLabel");
	}
	/**
	This method positions all the other panels, labels, textfields, and buttons
	* @throws Exception
	*/
	private void jbInit() throws Exception
	{
		//general panel layout
		this.setLayout(mainBorderLayout);

		//set the labels text
		severityIdLabel.setText(severityIdLabelStr);
		severityNameLabel.setText(severityNameLabelStr);
		lastModifiedLabel.setText(lastModifiedLabelStr);
		descriptionLabel.setText(descriptionLabelStr);

		//set the textfields and buttons properties
		severityIdTextField.setMinimumSize(new Dimension(11, 18));
		severityIdTextField.setEditable(false);
		severityIdTextField.setPreferredSize(new Dimension(11, 18));

		severityNameTextField.setMinimumSize(new Dimension(11, 18));
		severityNameTextField.setPreferredSize(new Dimension(11, 18));

		renameButton.setText(renameLabelStr);

		lastModifiedTextField.setMinimumSize(new Dimension(11, 18));
		lastModifiedTextField.setPreferredSize(new Dimension(11, 18));
		lastModifiedTextField.setEditable(false);

		descriptionTextArea.setPreferredSize(new Dimension(335, 45));
		descriptionTextArea.setMinimumSize(new Dimension(335, 45));
		descriptionTextArea.setLineWrap(true);

		//description scroll pane
		descJScrollPane.getViewport().add(descriptionTextArea, null);
		descJScrollPane.setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		//add Listeners to buttons
		renameButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				renameButton_actionPerformed(e);
			}
		});

		//North=northTopLabelsPanel
		northPanel.setLayout(northPanelGridBagLayout);

		northPanel.add(severityIdLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
			0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
			new Insets(10, 30, 0, 0), 2, 5));
		northPanel.add(severityIdTextField, new GridBagConstraints(1, 0, 1, 1,
			1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			new Insets(10, 0, 0, 0), 62, 5));

		northPanel.add(severityNameLabel, new GridBagConstraints(0, 1, 1, 1,
			0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
			new Insets(5, 30, 0, 0), 2, 5));
		northPanel.add(severityNameTextField, new GridBagConstraints(1, 1, 1, 1,
			1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			new Insets(5, 0, 0, 0), 62, 5));
		northPanel.add(renameButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, 
			new Insets(5, 20, 0, 240), 0, 0));

		northPanel.add(lastModifiedLabel, new GridBagConstraints(0, 2, 1, 1, 0.0
			, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
			new Insets(5, 30, 0, 0), 2, 5));
		northPanel.add(lastModifiedTextField, new GridBagConstraints(1, 2, 1, 1,
			1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			new Insets(5, 0, 0, 0), 62, 5));

		northPanel.add(descriptionLabel, new GridBagConstraints(0, 3, 1, 1, 0.0,
			0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
			new Insets(5, 30, 0, 0), 2, 5));
		northPanel.add(descJScrollPane, new GridBagConstraints(1, 3, 2, 1, 1.0
			, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			new Insets(5, 0, 0, 110), 62, 5));

		//add different Panels to the Main Border Panel
		this.add(northPanel, BorderLayout.NORTH);
		this.add(tsEntityOpsPanel, BorderLayout.SOUTH);

		//Center=ActionsTitledPanel set up
		alarmActionsPanelTitledBorder = new TitledBorder(BorderFactory.
			createEtchedBorder(Color.white, new Color(148, 145, 140)), 
				alarmActionsTitleLabelStr);
		alarmActionsAddButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				alarmActionsAddButton_actionPerformed(e);
			}
		});
		alarmActionsDeleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				alarmActionsDeleteButton_actionPerformed(e);
			}
		});

		alarmActionsAddButton.setText(addButtonLabelStr);
		alarmActionsDeleteButton.setText(deleteButtonLabelStr);
		alarmActionsAddButton.setMinimumSize(new Dimension(68, 25));
		alarmActionsAddButton.setPreferredSize(new Dimension(68, 25));
		alarmActionsDeleteButton.setMinimumSize(new Dimension(68, 25));
		alarmActionsDeleteButton.setPreferredSize(new Dimension(68, 25));

		centerPanel.setLayout(centerPanelGridBagLayout);
		alarmActionsPanel.setLayout(alarmActionsPanelGridBagLayout);
		alarmActionsPanel.setBorder(alarmActionsPanelTitledBorder);
		//To put the JTable into a JScrollPane that would hold the column
		// titles and any scrolling to viewable cells, add the JTable to the 
		// getViewport of the JScrollPane as in the following possible solution.
		// The vertical and horizontal scroll bars appear only when needed. When 
		// your program creates a scroll pane to display a table, 
		// it should do this. 
		alarmActionsJScrollPane.getViewport().add(alarmActionsListTable, null);
		alarmActionsPanel.add(alarmActionsJScrollPane, new GridBagConstraints(0,
			0, 1, 2, 1.0, 1.0, GridBagConstraints.CENTER, 
				GridBagConstraints.BOTH, new Insets(4, 5, 4, 5),
					0, 0));
		alarmActionsPanel.add(alarmActionsAddButton, new GridBagConstraints(1, 0
			, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL, new Insets(2, 12, 0, 12), 0, 0));
		
		alarmActionsPanel.add(alarmActionsDeleteButton, new GridBagConstraints(
			1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, 
				GridBagConstraints.HORIZONTAL, new Insets(5, 12, 2, 12), 16, 0));

		centerPanel.add(alarmActionsPanel, new GridBagConstraints(0, 0, 1, 1,
			1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(30, 0, 100, 0), 55, 7));
		this.add(centerPanel, BorderLayout.CENTER);
	}
	/**
	This method makes a copy of the passed if not null and 
	* fill the GUI fields
	*  @param s is the passed Severity that possible may change to
	*  current severity
	*/
	public void setSeverity(Severity s)
	{
		// The passed object is kept as the baseline, not copied. Only the working copy is new, so
		// edits never touch the caller's object until a save swaps references.
		oldSeverity = null;
		oldSeverity = s;
		copySeverity(oldSeverity);
		fillFields();
	}
	/**
	This method copies the passed Severity to the local severity
	* @param s the Severity to copy
	*/
	private void copySeverity(Severity s)
	{
		// On null input the previous working copy is left in place, and fillFields then shows that
		// older Severity again.
		if (s == null)
			return;
		severity = new Severity();
		severity.setSeverityId(s.getSeverityId());
		severity.setSeverityName(s.getSeverityName());
		severity.setLastModified(s.getLastModified());
		severity.setDescription(s.getDescription());
		// Actions are added by reference. The list is new but the AlarmAction objects are shared
		// with the baseline.
		if (s.getAlarmActionList() != null)
		{
			for (AlarmAction aa : s.getAlarmActionList())
				severity.addAlarmAction(aa);
		}
	}
	/**
	This method fills fields with the Current Severity attributies
	*/
	private void fillFields()
	{
		severityIdTextField.setText("");
		// An id of -1 leaves the field blank, which is how an unsaved Severity shows with no id.
		if (severity.getSeverityId() != -1)
			severityIdTextField.setText(""+ severity.getSeverityId());
		severityNameTextField.setText(severity.getSeverityName() == null ?
			"" :severity.getSeverityName());
		setLastModifiedTextField(severity.getLastModified());
		descriptionTextArea.setText(severity.getDescription());

		alarmActionsListTableModel.setAlarmActionListFromSeverity(
			severity.getAlarmActionList());
	}
	/**
	Returns true if passed validation, otherwize false and the description
	* and actions are not set in the current Severity
	* @param validationFlag is the validation flag
	* @return is all data get from fields pass the validation
	*/
	private boolean getDataFromFields(boolean validationFlag)
	{
		String severityName = severityNameTextField.getText().trim();

		severity.setSeverityName(severityName);
		// With validation off the description and actions are always taken. With validation on an
		// empty name stops before they are copied, so the working copy only has its name updated.
		if (severityName != null && !severityName.equals("")
			|| !validationFlag)
		{
			severity.setDescription(descriptionTextArea.getText().trim());
			severity.setAlarmActionList(alarmActionsListTableModel.
				getAllAlarmActionInList());
			return true;
		}
		else
		{
			TsDbEditorFrame.instance().showError("The Severity Name "+
				"cannot be empty.");
			return false;
		}
	}
	/**
	Sets the date in field in the Severity Panel 
	* @param lastModified Date to populate the field.
	*/
	public void setLastModifiedTextField(Date lastModified)
	{
		lastModifiedTextField.setText(lastModified == null ? "" : 
			Constants.defaultDateFormat.format(lastModified).toString());
	}
	/**
	Sets the Parent reference to the passed one
	* @param parent the TsDbEditorFrame that launches the Tsdb Editor GUI
	*/
	void setParent(TsDbEditorFrame parent)
	{
		this.parent = parent;
	}
	/**
	This method renames the Severity Name in the Severity Name TF
	* @param e is the ActionEvent object
	*/
	public void renameButton_actionPerformed(ActionEvent e) 
	{
		String newName = JOptionPane.showInputDialog(this, severityNameRequired);
		//if Cancel button was pressed on the dialog window
		if (newName == null) return;
		newName = newName.trim();
		String nameInTextField = severityNameTextField.getText().trim();
		// Empty input is ignored, and an error shows only when the field is also empty, so a
		// Severity is not left without a name by the dialog.
		if (newName.length() == 0)
		{
			if (nameInTextField.length() == 0)
				TsDbEditorFrame.instance().showError(severityNameErrorMsg);
			return;
		}

		// An entry that differs from the field only in case, or that matches the loaded name, is
		// accepted without the duplicate check, so the Severity's own name is never reported as
		// already existing.
		if (severity != null)
		{
			//a new name is equal just to a current Name
			if (newName.equalsIgnoreCase(severityNameTextField.getText().trim()))
			{
				return;
			}
			//a new name is equal to an old Name but there were changes made
			else
			{
				if (newName.equalsIgnoreCase(severity.getSeverityName()))
				{
					severityNameTextField.setText(newName);
					resetTabName(newName);
					return;
				}
			}
		}
		if (severityExistsInList(newName))
			return;

		severityNameTextField.setText(newName);
		resetTabName(newName);
	}
	/**
	This method returns true is the severity name already
	* exists in the Severities List
	* @param severityName to check for existance
	* @return true if exists otherwise false
	*/
	private boolean severityExistsInList(String severityName)
	{
		if (parent.getTsAlarmsListPanel().severityExistsInList(severityName))
		{
			TsDbEditorFrame.instance().showError(
				severityNameExistsErrorMsg);
			return true;
		}
		else
			return false;
	}
	/**
	This method resets a Tab Name of the current panel
	* @param severityName the name to use
	*/
	private void resetTabName(String severityName)
	{
		String severityTabName = severityName;
		if (severityName == null || severityName.equals(""))
			severityTabName = "unknown";
		// Tab titles carry an "S:" prefix, so a Severity named Low shows as "S:Low", and a blank
		// name shows as "S:unknown".
		severityTabName = "S:"+severityTabName;
		setTabName(severityTabName);
		JTabbedPane tab = parent.getTsAlarmsListTabbedPane();
		int idx = tab.indexOfComponent(this);
		// The title is updated only if this panel is currently a tab in the alarms tabbed pane.
		if (idx != -1)
			tab.setTitleAt(idx, severityTabName);
	}

	/**
	This method adds Alarm Actions to the List Table List
	* @param e is the ActionEvent object
	*/
	public void alarmActionsAddButton_actionPerformed(ActionEvent e)
	{
		AlarmActionSelectDialog dlg = new AlarmActionSelectDialog(labelDescriptions, this);
		TsDbEditorFrame.instance().launchDialog(dlg);
		// Reads the selection after launchDialog returns, so the dialog must hold its result once
		// it closes.
		AlarmAction toAdd[] = dlg.getSelectedAlarmActions();
		for (int i = 0; i < toAdd.length; i++)
		{
			AlarmAction aa = toAdd[i];
			alarmActionsListTableModel.addAlarmAction(aa);
		}

	}
	/**
	This method removes Alarm Action from the List Table List
	* @param e is the ActionEvent object
	*/
	public void alarmActionsDeleteButton_actionPerformed(ActionEvent e) 
	{
		//get selected rows
		int nrows=alarmActionsListTable.getSelectedRowCount();

		if (nrows==0) 
		{
			TsDbEditorFrame.instance().showError(deleteAlarmMsg);
			return;
		}
		int[] rows = alarmActionsListTable.getSelectedRows();

		// The actions are collected before any deletion, because removing rows changes the indexes
		// of the rows still selected.
		AlarmAction obs []= new AlarmAction[nrows];
		for(int i=0;i<nrows;i++) 
		{
			obs[i] = alarmActionsListTableModel.getAlarmActionAt(rows[i]);
		}
		// Picks the single-item or multiple-item confirmation text depending on how many rows are
		// selected.
		String msg = nrows == 1 ? deleteAlarmConfMsg1 : deleteAlarmConfMsg2;
		int r = JOptionPane.showConfirmDialog(this, msg);
		// Only OK deletes anything. No, Cancel or closing the dialog leaves the list as it is.
		if (r == JOptionPane.OK_OPTION)
		{
			for(int i=0; i<nrows; i++) 
			{
				alarmActionsListTableModel.deleteAlarmAction(obs[i]);
			}
		}
	}
	@Override
	public String getEntityName() {
		return "TsAlarmActionPanel";
	}
	@Override
	public void saveEntity()
	{
		if(getDataFromFields(true))
		{
			saveChanges();
		}
	}
	@Override
	/**
	This is a closeEntity() method implementer.  If there were some changes in
	* the Severity then the User has a number of options to continue.
	*/
	public void closeEntity()
	{
		if (hasChanged())
		{
			// The dialog offers Yes, No and Cancel. Yes, which is the same value as OK, saves
			// first. No falls through and closes without saving. Cancel keeps the tab open.
			int r = JOptionPane.showConfirmDialog(this, saveChangesLabel);
			if (r == JOptionPane.CANCEL_OPTION || r == JOptionPane.CLOSED_OPTION)
			{
				//Exits from this method
				return;
			}
			else if (r == JOptionPane.OK_OPTION) 
			{
				// A failed validation or a failed save keeps the tab open, so edits are not lost.
				if (!getDataFromFields(true))
				{
					return;
				}
				else if (!saveChanges())
					return;
			}
		}

		TsDbEditorTabbedPane tsAlarmsListTabbedPane = 
			parent.getTsAlarmsListTabbedPane();
		// The tab is removed only after the change check has passed or the save has succeeded.
		tsAlarmsListTabbedPane.remove(this);
	}
	/**
	* Does nothing for this panel.
	*/
	@Override
	public void forceClose()
	{
	}
	@Override
	/**
	This correctionsEntity() method implementer.
	*/
	public void correctionsEntity()
	{
	}

	//################################  hasChanged()
	/**
	Returns true if there were any changes in the Severity GUI elements such 
	* as Severity name, Description and Alarm Actions
	* @return true if ther were changes otherwise false
	*/
	@Override
	public boolean hasChanged()
	{
		// Pulls the edited name, description and actions into the working copy with validation
		// off, so an empty name is still compared rather than rejected. Calling it has that side
		// effect even when the panel is only being checked.
		getDataFromFields(false);
		// Names and descriptions are compared ignoring case, so changing only the letter case is
		// not reported as a change and will not prompt for a save on close.
		if (!TextUtil.strEqualIgnoreCase(oldSeverity.getSeverityName(), 
			severity.getSeverityName()))
		{
			return true;
		}
		if (!TextUtil.strEqualIgnoreCase(oldSeverity.getDescription(),
			severity.getDescription()))
		{
			return true;
		}
		// Both lists are read without a null check, so hasChanged needs a Severity whose action
		// list is never null on either copy. Lists are compared by action id only, ignoring order,
		// so a reordered list counts as unchanged.
		int oldAASize = oldSeverity.getAlarmActionList().size();
		int newAASize = severity.getAlarmActionList().size();
		if (oldAASize == 0 && newAASize == 0)
		{
			return false;
		}
		if (oldAASize != newAASize)
		{
			return true;
		}
		ArrayList<AlarmAction> oldaaList = oldSeverity.getAlarmActionList();
		ArrayList<AlarmAction> newaaList = severity.getAlarmActionList();
		// Each old action must have a match by id in the new list. With equal sizes and duplicate
		// ids, different lists can still pass, for example old {3,3,5} and new {3,5,5}.
		for (AlarmAction aaold : oldaaList)
		{
			boolean theSame = false;
			for (AlarmAction aanew : newaaList)
			{
				if (aaold.getActionId() == aanew.getActionId())
				{
					theSame = true;
					break;
				}
			}
			if (!theSame)
			{
				return true;
			}
		}
		return false;
	}
	//################################################### end of the hasChanged()
	/**
	This is main save method for the Severity.  There were some changes made
	* to the Severity and these changes should be saved in a database.
	*/
	public boolean saveChanges()
	{
		TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
		// Without a database connection nothing is written and the method returns false, which
		// also stops closeEntity from closing the tab.
		if (tsDb != null)
		{
			parent.setStatusLabel("Saving!");
			try
			{
				// writeSeverity may set the id and last-modified time on the object, which the
				// next two lines read back into the read-only fields.
				tsDb.writeSeverity(severity);
				severityIdTextField.setText(""+severity.getSeverityId());
				setLastModifiedTextField(severity.getLastModified());
				// Passes both the pre-save baseline and the written copy so the list panel can
				// find the old entry and replace it. This must run before oldSeverity is
				// reassigned below.
				parent.getTsAlarmsListPanel().modifySeverityList(oldSeverity, 
					severity);
				resetTabName(severity.getSeverityName());
				// After a successful write the saved object becomes the baseline, and a fresh copy
				// is made for further edits. Later change checks then compare against what was
				// just written.
				oldSeverity = severity;
				copySeverity(oldSeverity);
			}
			catch (DbIoException ex)
			{
				// A write failure is both logged and shown to the user. Because the return comes
				// before the baseline is reassigned, the unsaved edits stay marked as changed.
				Logger.instance().failure(module + 
					" Can not write Severity to the "+
						"Database "+ex.getMessage());
				TsDbEditorFrame.instance().showError(ex.toString());
				return false;
			}
			parent.setStatusLabel("Saved Done!");
			return true;
		}
		else
		{
			Logger.instance().failure(module + 
				":saveChanges() The TsDb obj is null.");
			return false;
		}
	}
}
