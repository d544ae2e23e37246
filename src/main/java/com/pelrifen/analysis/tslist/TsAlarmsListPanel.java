package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.AlarmAction;
import com.pelrifen.analysis.alarms.Severity;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.tsdb.DbIoException;

import ilex.util.AsciiUtil;
import ilex.util.Logger;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *  This class creates a panel for time series alarms list select tab. 
 */

public class TsAlarmsListPanel extends JPanel 
{
    private TsAlarmsListSelectPanel tsAlarmsListSelectPanel;
    private BorderLayout borderLayout1 = new BorderLayout();
    private TsDbEditorFrame parent;
    private ResourceBundle labelDescriptions;
    private String module = "TsAlarmsListPanel";
    private String openAAErrorMsg;
    private String openAAErrorMsgEx;
    private String openSeverityErrorMsg;
    private String openSeverityErrorMsgEx;
    private String tabNameUnknown;
    private String deleteAAErrorMsg;
    private String deleteAAErrorMsg2;
    private String deleteAAConfirmMsg;
    private String deleteConfirmMsg2;
    private String deleteSeverityErrorMsg;
    private String deleteSeverityErrorMsg2;
    private String deleteSeverityConfirmMsg;
    private String tsUsingSeverityIdPart1;
    private String tsUsingSeverityIdPart2;
    private String severityNameRequired;
    private String severityNameErrorMsg;
    private String severityNameExistsErrorMsg;
    private String actionNameRequired;
    private String actionNameErrorMsg;
    private String actionNameExistsErrorMsg;
    private String alarmUsingSeverityPart1;
    private String alarmUsingSeverityPart2;
    private String selectOptionLabel;
    
    public TsAlarmsListPanel(ResourceBundle labelDescriptionsIn)
    {
    	tsAlarmsListSelectPanel = new TsAlarmsListSelectPanel(this,labelDescriptionsIn);
        parent = null;
        labelDescriptions = labelDescriptionsIn;
		// Labels must be loaded before any button handler runs, since the handlers pass these
		// strings to dialogs.
		setAllLabels(labelDescriptionsIn);
        try
        {
            // Layout errors are only printed, so the panel can be built without its select panel
            // attached.
            jbInit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /*
     * Get all labels from properties file
     */
    private void setAllLabels(ResourceBundle labelDescriptionsIn)
	{		
		// Each getString throws MissingResourceException if its key is absent, which makes the
		// constructor fail.
		openAAErrorMsg= labelDescriptionsIn.getString("TsAlarmsListPanel.openAAErrorMsg");		 
		openAAErrorMsgEx= labelDescriptionsIn.getString("TsAlarmsListPanel.openAAErrorMsgEx");		
		openSeverityErrorMsg= labelDescriptionsIn.getString("TsAlarmsListPanel.openSeverityErrorMsg");		 
		openSeverityErrorMsgEx= labelDescriptionsIn.getString("TsAlarmsListPanel.openSeverityErrorMsgEx");		
		tabNameUnknown = labelDescriptionsIn.getString("TsListPanel.tabNameUnknown");
		deleteAAErrorMsg = labelDescriptionsIn.getString("TsAlarmsListPanel.deleteAAErrorMsg");		
		deleteAAErrorMsg2 = labelDescriptionsIn.getString("TsAlarmsListPanel.deleteAAErrorMsg2");		
		deleteAAConfirmMsg = labelDescriptionsIn.getString("TsAlarmsListPanel.deleteAAConfirmMsg");		
		deleteConfirmMsg2 = labelDescriptionsIn.getString("TsListPanel.deleteConfirmMsg2");
		deleteSeverityErrorMsg = labelDescriptionsIn.getString("TsAlarmsListPanel.deleteSeverityErrorMsg");		
		deleteSeverityErrorMsg2 = labelDescriptionsIn.getString("TsAlarmsListPanel.deleteSeverityErrorMsg2");		
		deleteSeverityConfirmMsg = labelDescriptionsIn.getString("TsAlarmsListPanel.deleteSeverityConfirmMsg");	
		tsUsingSeverityIdPart1 = labelDescriptionsIn.getString("TsAlarmsListPanel.tsUsingSeverityIdPart1");
		tsUsingSeverityIdPart2 = labelDescriptionsIn.getString("TsAlarmsListPanel.tsUsingSeverityIdPart2");
		severityNameRequired= labelDescriptions.getString("TsAlarmSeverityPanel.severityNameRequired");
		severityNameErrorMsg = labelDescriptionsIn.getString("TsAlarmSeverityPanel.severityNameErrorMsg");
		severityNameExistsErrorMsg = labelDescriptionsIn.getString("TsAlarmSeverityPanel.severityNameExistsErrorMsg");
		actionNameRequired = labelDescriptionsIn.getString("TsAlarmActionPanel.actionNameRequired");
		actionNameErrorMsg = labelDescriptionsIn.getString("TsAlarmActionPanel.actionNameErrorMsg");
		actionNameExistsErrorMsg = labelDescriptionsIn.getString("TsAlarmActionPanel.actionNameExistsErrorMsg");
		alarmUsingSeverityPart1 = labelDescriptionsIn.getString("TsAlarmsListPanel.alarmUsingSeverityPart1");
		alarmUsingSeverityPart2 = labelDescriptionsIn.getString("TsAlarmsListPanel.alarmUsingSeverityPart2");
		// This label comes from the editor's generic bundle, not from labelDescriptionsIn.
		selectOptionLabel= TsDbEditor.getGenericLabels().getString("selectOptionLabel");
	}
    
    
    /** Set the frames parent. */
    void setParent( TsDbEditorFrame p )
    {
        parent = p;
    }

    private void jbInit() throws Exception
    {
        //add the TsAlarmsListSelectPanel to the main tab
        setLayout(borderLayout1);
        add(tsAlarmsListSelectPanel, BorderLayout.CENTER);
    }
    
    /**
     * Select the Severity object to open to be edited
     */
    public void severityEditPressed()
    {
    	Severity s = tsAlarmsListSelectPanel.getSelectedSeverity();
    	if (s == null)
    	{
    		TsDbEditorFrame.instance().showError(openSeverityErrorMsg);
    	}
    	else{
    		try{
    			doSeverityOpen(s);
    		}	
    		catch (Exception ex)
    		{
    			// The name is read from the selected object rather than the tab, so the message
    			// names what the user picked.
    			String severityName = s.getSeverityName();
    			TsDbEditorFrame.instance().showError(openSeverityErrorMsgEx +
    					" '" + severityName + "' : " + ex.toString());
              
    		}
    	}
    }
    
    /**
     * Select the AlarmAction object to open to be edited
     */
    public void actionEditPressed()
    {
    	AlarmAction aa = tsAlarmsListSelectPanel.getSelectedAlarmAction();
    	if (aa == null)
    	{
    		TsDbEditorFrame.instance().showError(openAAErrorMsg);
    	}
    	else{
    		try{
    			doActionOpen(aa);
    		}	
    		catch (Exception ex)
    		{
    			String actionName = aa.getActionName();
    			TsDbEditorFrame.instance().showError(openAAErrorMsgEx +
    					" '" + actionName + "' : " + ex.toString());
              
    		}
    	}
    }
    
    /**
     * Called when the 'New' button is pressed from the Severity tab
     * when no Severity is passed in 
     */
    public void severityNewPressed()
    {
    	doSeverityNew();
    }
    
    /**
     * Called when the 'New' button is pressed from the Alarm Action tab
     * when no AlarmAction is passed in
     */
    public void actionNewPressed()
    {
    	doActionNew();	 
    }
    
    
    /**
     * Called when the 'New' button is pressed from the Severity tab.
     * Creates a new Severity object for the TsAlarmSeverityPanel 
     * to edit
     */
    public TsAlarmSeverityPanel doSeverityNew()
    {
    	Severity s = new Severity();
    	String newName = JOptionPane.showInputDialog(this, severityNameRequired);
    	// showInputDialog returns null only on cancel. That case returns null quietly, with no
    	// error shown.
    	if (newName == null)
    		return null; // user cancelled
    	
    	// Names are trimmed before the empty and duplicate checks, so "  X " is rejected if "X"
    	// already exists.
    	newName = newName.trim();
    	if (newName.length() == 0)
    	{
    		TsDbEditorFrame.instance().showError(severityNameErrorMsg);
    		return null;
    	}
    	else if (tsAlarmsListSelectPanel.severityExistsInList(newName))
    	{
    		TsDbEditorFrame.instance().showError(severityNameExistsErrorMsg);
    		return null;
    	}
    	s.setSeverityName(newName);
    	// This opens an editor tab for an unsaved Severity. Nothing is written to the database
    	// here.
    	return doSeverityOpen(s);	
    }
    
    /**
     * Called when the 'New' button is pressed from the AlarmAction tab.
     * Creates a new AlarmAction object for the TsAlarmActionPanel to 
     * edit
     */
    public TsAlarmActionPanel doActionNew()
    {
    	AlarmAction aa = new AlarmAction();
    	String newName = JOptionPane.showInputDialog(this, actionNameRequired);
    	if (newName == null)
    		return null; // user cancelled
    	
    	newName = newName.trim();
    	if (newName.length() == 0)
    	{
    		TsDbEditorFrame.instance().showError(actionNameErrorMsg);
    		return null;
    	}
    	else
    		if (tsAlarmsListSelectPanel.aaExistsInList(newName))
    		{
    			TsDbEditorFrame.instance().showError(actionNameExistsErrorMsg);
    			return null;
    		}
    	aa.setActionName(newName);
    	// This opens an editor tab for an unsaved AlarmAction. Nothing is written to the database
    	// here.
    	return doActionOpen(aa);	
    }
    
    /**
     * Called when the 'Delete' button is pressed from TsAlarmsListSelectPanel
     * for TsAlarmsSeverity object
     */
    public void severityDeletePressed()
    {
    	Severity s = tsAlarmsListSelectPanel.getSelectedSeverity();
    	TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
    	boolean removed = true;
    	if (s == null)
    	{
    		TsDbEditorFrame.instance().showError(deleteSeverityErrorMsg);
    	}
    	else
    	{
    		//A severity that is open in a tab cannot be deleted
    		TsDbEditorTabbedPane tsAlarmListTabbedPane = parent.getTsAlarmsListTabbedPane();
    		// The "S:" prefix must match the tab name built in doSeverityOpen, or an open editor
    		// tab would not be found and the severity could be deleted while it is being edited.
    		String severityTabName = "S:" + s.getSeverityName();
    		TsDbEditorTab tab = tsAlarmListTabbedPane.findEditorFor(severityTabName);
    		if( tab != null )
    		{
    			// Severity tab already opened
    			TsDbEditorFrame.instance().showError(deleteSeverityErrorMsg2);	
    			return;
    		}
    		else
    		{
    			int ok = 1;
    			// no tab so this panel is not opened, can delete
    			ok = JOptionPane.showConfirmDialog(this,
    								deleteSeverityConfirmMsg,
    								deleteConfirmMsg2, 
									JOptionPane.YES_NO_OPTION);
    			if (ok == JOptionPane.YES_OPTION)
    			{
    				try{
    					if (tsDb != null)
    					{
    						String tsIds = 
    								tsDb.findTSUsingSeverityId(s.getSeverityId());
    						// A null or empty result means no time series use this severity id, so
    						// no warning is shown and removed stays true.
    						if (tsIds != null && tsIds.length() > 0)
    						{
    							int r = JOptionPane.showConfirmDialog(this,
    									tsUsingSeverityIdPart1+"\n"+
    									AsciiUtil.wrapString(tsIds,80)+
    									tsUsingSeverityIdPart2,
    									selectOptionLabel, JOptionPane.YES_NO_OPTION);
    							// Any answer other than Yes, including closing the dialog, keeps
    							// the severity. Only an explicit Yes leaves removed true.
    							if (r == JOptionPane.NO_OPTION)
    								removed = false;
    							else if (r == JOptionPane.YES_OPTION)
    								removed = true;
    							else // dialog closed
    								removed = false;
    						}
    						// Deletion runs in two gated stages: time series using the severity
    						// are checked first, then alarm assertions. Each stage can veto by
    						// answering No or closing the dialog, and a later stage runs only if
    						// every earlier one left removed true.
    						if (removed) {
    							tsIds = tsDb.findAlarmAssertionBySeverityId(s.getSeverityId());
    							if (tsIds != null && tsIds.length() > 0)
    							{
    								ok = JOptionPane.showConfirmDialog(this,
    										alarmUsingSeverityPart1+"\n"+
    										AsciiUtil.wrapString(tsIds,80)+
    										alarmUsingSeverityPart2,
    										deleteConfirmMsg2, JOptionPane.YES_NO_OPTION);
    								if (ok == JOptionPane.NO_OPTION)
    									removed = false;
    								else if (ok == JOptionPane.YES_OPTION)
    									removed = true;
    								else // dialog closed
    									removed = false;
    							}
    							if (removed) {
    								// The database row is deleted before the list entry, so a
    								// DbIoException leaves the list unchanged and still showing
    								// the severity.
    								tsDb.deleteSeverity(s.getSeverityId());
    								tsAlarmsListSelectPanel.deleteSeverity(s);
    							}
    						}
    					}
    					else
    						Logger.instance().failure(
    								module+" The TsDb obj is null.");
    				}
    				catch (DbIoException ex)
    				{
    					Logger.instance().failure(module+" Can not delete severity from "+
    							"the Database "+ex.getMessage());
    					TsDbEditorFrame.instance().showError(ex.toString());
    				}
    			}		
    		}
    	}
    }
    
    /**
     * Called when the 'Delete' button is pressed from TsAlarmsListSelectPanel
     * for TsAlarmsAction object
     */
    public void actionDeletePressed()
    {
    	AlarmAction aa = tsAlarmsListSelectPanel.getSelectedAlarmAction();
    	TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
    	if (aa == null)
    		TsDbEditorFrame.instance().showError(deleteAAErrorMsg);   	
    	else {
    		//An alarm action that is open in a tab cannot be deleted
    		TsDbEditorTabbedPane tsAlarmListTabbedPane = parent.getTsAlarmsListTabbedPane();
    		// The "A:" prefix must match the tab name built in doActionOpen, so an action being
    		// edited in a tab is found here and cannot be deleted.
    		String alarmActionTabName = "A:" + aa.getActionName();
    		TsDbEditorTab tab = tsAlarmListTabbedPane.findEditorFor(alarmActionTabName);
    		if( tab != null )
    		{
    			// Alarm Action tab already opened
    			TsDbEditorFrame.instance().showError(deleteAAErrorMsg2);
    			return;
    		}
    		else
    		{
    			int ok = 1;
    			// no tab so this panel is not opened, can delete
    			ok = JOptionPane.showConfirmDialog(this,
    					deleteAAConfirmMsg,
    					deleteConfirmMsg2, 
    					JOptionPane.YES_NO_OPTION);
    			if (ok == JOptionPane.YES_OPTION)
    			{
    				try{
    					// When tsDb is null, the failure is only logged, and the action is still
    					// removed from the list below.
    					if (tsDb != null)
    						tsDb.deleteAlarmAction(aa.getActionId());
    					else
    						Logger.instance().failure(
    								module+" The TsDb obj is null.");
    				}
    				catch (DbIoException ex)
    				{
    					Logger.instance().failure(module+" Can not delete Alarm Action from "+
    							"the Database "+ex.getMessage());
    					TsDbEditorFrame.instance().showError(ex.toString());
    				}
    				// Unlike severity deletion, the list entry is removed even when the database
    				// delete threw or tsDb was null. The list can then drop an action that still
    				// exists in the database.
    				tsAlarmsListSelectPanel.deleteAlarmAction(aa);	
    			}	
    		}
    	}
    }

    /**
     * Called when the 'Refresh' button is pressed from TsAlarmsListSelectPanel
     * for TsAlarmSeverityPanel object
     */
    public void severityRefreshPressed()
    {
    	tsAlarmsListSelectPanel.refreshSeverityList();
    }
    
    /**
     * Called when the 'Refresh' button is pressed from TsAlarmsListSelectPanel
     * for TsAlarmActionPanel object
     */
    public void actionRefreshPressed()
    {
    	tsAlarmsListSelectPanel.refreshAlarmActionList();
    }
    
    /** 
     * Called when a Severity is opened from the TsAlarmsListSelectPanel
     * or from the 'New' button with a new Severity object
     */
    public TsAlarmSeverityPanel doSeverityOpen(Severity s)
    {
    	String severityTabName="";
    	if (s.getSeverityName() != null)
    	{
    		severityTabName = "S:" + s.getSeverityName();
    	}
    	else
    	{
    		// A severity with no name falls back to one shared tab name, so all unnamed severities
    		// map to a single tab.
    		severityTabName= "S:" + tabNameUnknown; 
    	}
    	
    	// parent must have been set with setParent before any open, or this line throws
    	// NullPointerException.
    	TsDbEditorTabbedPane tsp = parent.getTsAlarmsListTabbedPane();
    	// Tab names are the lookup key. A second open of the same name selects the existing editor
    	// instead of creating a duplicate, so two severities with the same name share one tab.
    	TsDbEditorTab tab = tsp.findEditorFor(severityTabName);
    	if( tab != null )
    	{
    		// already opened
    		tsp.setSelectedComponent(tab);
    		// The cast relies on every "S:" tab in this pane being a TsAlarmSeverityPanel. The
    		// "A:" prefix keeps action tabs from colliding even when a severity and an action
    		// share a name.
    		return (TsAlarmSeverityPanel) tab;
    	}
    	
    	TsAlarmSeverityPanel newTab = new TsAlarmSeverityPanel(labelDescriptions);
    	
    	newTab.setParent(parent);
    	newTab.setTabName(severityTabName);
    	newTab.setSeverity(s);
    	tsp.add(severityTabName, newTab); // severity name will be shown in the tab
    	tsp.setSelectedComponent(newTab);
    	return newTab;
    }	
    
    
    /** 
     * Called when a AlarmAction is opened from the TsAlarmsListSelectPanel
     * or from the 'New' button with a new AlamAction object
     */
    public TsAlarmActionPanel doActionOpen(AlarmAction aa)
    {
    	String alarmActionTabName ="";
    	if (aa.getActionName() != null)
    	{
    		alarmActionTabName = "A:" + aa.getActionName();
    	}
    	else
    	{
    		alarmActionTabName = "A:" + tabNameUnknown; 
    	}
    	
    	TsDbEditorTabbedPane tsp = parent.getTsAlarmsListTabbedPane();
    	TsDbEditorTab tab = tsp.findEditorFor(alarmActionTabName);
    	if( tab != null )
    	{
    		// already opened
    		tsp.setSelectedComponent(tab);
    		return (TsAlarmActionPanel) tab;
    	}
    	
    	TsAlarmActionPanel newTab = new TsAlarmActionPanel(labelDescriptions);
    	
    	newTab.setParent(parent);
    	newTab.setTabName(alarmActionTabName);
    	newTab.setAlarmAction(aa);
    	tsp.add(alarmActionTabName, newTab); // action name will be shown in the tab
    	tsp.setSelectedComponent(newTab);
    	return newTab;
    }
    
    /**
     * Checks if the specified action's name is in the current list
     */
    public boolean aaExistsInList(String actionName)
    {
    	return tsAlarmsListSelectPanel.aaExistsInList(actionName);
    }

    /**
     * Checks if the specified severity's name is in the current list
     */
    public boolean severityExistsInList (String severityName)
    {
    	return tsAlarmsListSelectPanel.severityExistsInList(severityName);
    }
    
    /**
     * Modify the alarm action in the current list.
     * @param oldaa old alarm action
     * @param newaa new alarm action
     */
    public void modifyAlarmActionList(AlarmAction oldaa, AlarmAction newaa)
    {
    	tsAlarmsListSelectPanel.modifyAlarmActionList(oldaa, newaa);
    }
    
    /**
     * Modify the severity in the current list.
     * @param oldS old severity
     * @param newS new severity
     */
    public void modifySeverityList(Severity oldS, Severity newS)
    {
    	tsAlarmsListSelectPanel.modifySeverityList(oldS, newS);
    }

}
