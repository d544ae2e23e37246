package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsGroup;

import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
List of time series groups. Within a component (parent) that holds several of these objects.
*/
public class TsGroupsListPanel
	extends JPanel 
	implements TsListControllers
{
	private String listTitle;
	private String tabNameUnknown;
	private String openErrorMsg;
	private String openErrorMsgEx;
	private String deleteErrorMsg;
	private String deleteErrorMsg2;
	private String deleteConfirmMsg;
	private String deleteConfirmMsg2;
	private String groupNameRequired;
	private String groupNameExistsErrorMsg;
	private String groupNameErrorMsg;

	/** Layout manager */
	private BorderLayout borderLayout = new BorderLayout();

	/** The controls Panel */
	private TsListControlsPanel controlsPanel;
	private JLabel listLabel = new JLabel();
	
	/** Select panel */
	private TsGroupsListSelectPanel tsGroupsListSelectPanel;
	
	/** Parent frame */
	private TsDbEditorFrame parent;
	
	private ResourceBundle labelDescriptions;
	private String module = "TsGroupsListPanel";

	//==============================================================================================
	/**
	 * Constructor.
	 * @param labelDescriptionsIn The resource bundle properties
	 */
	public TsGroupsListPanel(ResourceBundle labelDescriptionsIn)
	{
		listTitle = labelDescriptionsIn.getString("TsGroupsListPanel.tsGroupsListTitle");
		openErrorMsg = labelDescriptionsIn.getString("TsGroupsListPanel.openErrorMsg");
		openErrorMsgEx = labelDescriptionsIn.getString("TsGroupsListPanel.openErrorMsgEx");
		tabNameUnknown = labelDescriptionsIn.getString("TsListPanel.tabNameUnknown");
		deleteErrorMsg = labelDescriptionsIn.getString("TsGroupsListPanel.deleteErrorMsg");
		deleteErrorMsg2 = labelDescriptionsIn.getString("TsGroupsListPanel.deleteErrorMsg2");
		deleteConfirmMsg = labelDescriptionsIn.getString("TsGroupsListPanel.deleteConfirmMsg");
		deleteConfirmMsg2 = labelDescriptionsIn.getString("TsListPanel.deleteConfirmMsg2");
		groupNameRequired = labelDescriptionsIn.getString("TsGroupDefinitionPanel.groupNameRequired");
		groupNameExistsErrorMsg = labelDescriptionsIn.getString("TsGroupDefinitionPanel.groupNameExistsErrorMsg");
		groupNameErrorMsg = labelDescriptionsIn.getString("TsGroupDefinitionPanel.groupNameErrorMsg");
		
		// The group list is loaded from the database during construction, before any parent frame
		// is set.
		tsGroupsListSelectPanel = new TsGroupsListSelectPanel(labelDescriptionsIn);
		tsGroupsListSelectPanel.setTsGroupListFromDb();
		
		parent = null;
		controlsPanel = new TsListControlsPanel(this, labelDescriptionsIn);
		labelDescriptions = labelDescriptionsIn;
		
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
	 * Must be called before open, new or delete is used; those paths dereference parent without a
	 * null check.
	 */
	void setParent(TsDbEditorFrame parent)
	{
		this.parent = parent;
	}
	
	//====================================================================================================
	/**
	 * Initializes the GUI Interface
	 */
	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout);
		listLabel.setHorizontalAlignment(SwingConstants.CENTER);
		listLabel.setText(listTitle);
		this.add(controlsPanel, BorderLayout.SOUTH);
		this.add(listLabel, BorderLayout.NORTH);
		this.add(tsGroupsListSelectPanel, BorderLayout.CENTER);
	}

	public String getEntityType()
	{
		return "TsGroupsList";
	}

	public void openPressed()
	{
		// A null selection shows an error instead of opening anything.
		TsGroup tsGroup 
			= tsGroupsListSelectPanel.getSelectedTsGroup();
		if (tsGroup == null)
		{
			TsDbEditorFrame.getInstance().showError(openErrorMsg);
		}
		else
		{
			try
			{
				doOpen(tsGroup);
			}
			catch (Exception ex)
			{
				String groupName = tsGroup.getGroupName();
				// An exception from doOpen is reported with the group name rather than passed on
				// to the caller.
				TsDbEditorFrame.getInstance().showError(openErrorMsgEx + " '" + groupName + "' : " + ex.toString());
			}
		}
	}

	public void newPressed()
	{
		doNew();
	}

	/**
	 * Returns null when the user cancels, enters a blank name, or enters a name already in the
	 * list; otherwise returns the opened editor.
	 */
	public TsGroupDefinitionPanel doNew()
	{
		// create a new Time Series Group obj and open it.
		
		TsGroup groupObj = new TsGroup();
		
		// Prompt the user for the group name.
		String newGroupName = JOptionPane.showInputDialog(this, groupNameRequired);
		// showInputDialog returns null on Cancel, which is different from an empty entry.
		if (newGroupName == null)	// if Cancel was hit. 
			return null;
		// trim off white space
		newGroupName = newGroupName.trim();
		if (newGroupName.length() == 0)
		{
			//error.. dialog saying group Name cannot be blank
			TsDbEditorFrame.getInstance().showError(groupNameErrorMsg);
			return null;
		}
		
		if (tsGroupsListSelectPanel.tsGroupExistsInList(newGroupName))
		{
			//error.. dialog saying the group Name exists in List
			TsDbEditorFrame.getInstance().showError(groupNameExistsErrorMsg);
			return null;
		}
		
		// The group name has passed all the test conditions, 
		// and now set that name for the groupObj
		groupObj.setGroupName(newGroupName);
		
		return doOpen(groupObj);

	}

	public void deletePressed()
	{
		TsGroup tsGroup 
			= tsGroupsListSelectPanel.getSelectedTsGroup();
		
		TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
		
		if (tsGroup == null)
			TsDbEditorFrame.getInstance().showError(deleteErrorMsg);
		else
		{
			TsDbEditorTabbedPane tsGroupListTabbedPane =
				parent.getTsGroupsListTabbedPane();
			
			// Check to see if the group is currently open, if so, then do not let it be deleted.
			String groupTabName = tsGroup.getGroupName();
			// Open editors are found by tab name, which is the group name, so a group whose editor
			// is open cannot be deleted.
			TsDbEditorTab tab = tsGroupListTabbedPane.findEditorFor(groupTabName);
			if (tab != null)
			{	// The group is currently open
				// Then display the error MSG that it cannot be deleted
				TsDbEditorFrame.getInstance().showError(deleteErrorMsg2);
				return;
			}
			
			// But if the group is not opened, then ask for a confirmation.
			int ok = JOptionPane.NO_OPTION;
			ok = JOptionPane.showConfirmDialog(this, deleteConfirmMsg, deleteConfirmMsg2,
				JOptionPane.YES_NO_OPTION);
			
			// If yes then delete it from the database and also from the tsgroup list display.
			if (ok == JOptionPane.YES_OPTION)
			{	
				try
				{
					// With a null connection nothing is removed from the database, but the group
					// is still removed from the list below.
					if(tsDb != null)
						tsDb.deleteTsGroup(tsGroup.getGroupId());
					else
						Logger.instance().failure(module+" The TsDb obj is null.");
				}
				catch (DbIoException ex)
				{
					Logger.instance().failure(module+" Can not delete Ts Group from "
								 + "the Database " + ex.getMessage());
					TsDbEditorFrame.getInstance().showError(ex.toString());
				}
				// Then Delete the group from the group list display
				tsGroupsListSelectPanel.deleteTsGroup(tsGroup);
			}
		}
	}

	public void refresh()
	{
		tsGroupsListSelectPanel.refreshTsGroupList();
	}

	/**
	 * Open a time series group definition window for tsGroup and place it
	 * in a tab.
	 */
	public TsGroupDefinitionPanel doOpen(TsGroup tsGroup)
	{
		// Determine the string name for the new tab.
		String groupTabName = "";
		// Groups with no name share the tabNameUnknown tab name, so a second unnamed group reuses
		// the first one's tab.
		if (tsGroup.getGroupName() != null)
		{
			groupTabName = tsGroup.getGroupName();
		}
		else
		{
			groupTabName = tabNameUnknown;
		}
		
		// If there is a tab for this group already open, use it
		TsDbEditorTabbedPane tsp = parent.getTsGroupsListTabbedPane();
		// When a tab with the same name is already open it is selected and returned; the given
		// tsGroup is not loaded into it.
		TsDbEditorTab tab = tsp.findEditorFor(groupTabName);
		if (tab != null)
		{
			tsp.setSelectedComponent(tab);
			// The cast assumes every tab in the groups pane is a TsGroupDefinitionPanel.
			return (TsGroupDefinitionPanel)tab;
		}

		// Open the group editor, name the tab, and select it.
		TsGroupDefinitionPanel newTab = 
			new TsGroupDefinitionPanel(labelDescriptions);
		
		newTab.setTabName(groupTabName);
		// The group data is set before the tab is added, so the panel is filled in before it first
		// appears.
		newTab.setTsGroup(tsGroup);	// Feed data into GUI panel
		newTab.setParent(parent);
		tsp.add(groupTabName, newTab);
		tsp.setSelectedComponent(newTab);
		return newTab;
	}

	public void modifyTsGroupList(TsGroup gold, TsGroup gnew)
	{
		tsGroupsListSelectPanel.modifyTsGroupList(gold, gnew);
	}

	public boolean tsGroupExistsInList(String groupName)
	{
		return tsGroupsListSelectPanel.tsGroupExistsInList(groupName);
	}
}
