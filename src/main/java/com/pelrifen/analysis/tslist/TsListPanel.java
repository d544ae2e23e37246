package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel that contains the controls at the bottom and has the TsListSelectPanel at the center.
 *
 */

@SuppressWarnings("serial")
public class TsListPanel extends JPanel implements TsListControllers {
    private String listTitle;
    private String openErrorMsg;
    private String openErrorMsgEx;
    private String deleteErrorMsg;
    private String deleteErrorMsg2;
    private String deleteConfirmMsg;
    private String deleteConfirmMsg2;
    private String tabNameUnknown;
    private String deleteTsValMsg1;
    private String deleteTsValMsg2;
    private String alarmDeleteMsg;

    private BorderLayout borderLayout = new BorderLayout();
    private TsListControlsPanel controlsPanel;
    private JLabel jLabel1 = new JLabel();
    private TsListSelectPanel tsListSelectPanel;

    private TsDbEditorFrame parent;
    private ResourceBundle labelDescriptions;

    private String module = "TsListPanel";

    /**
     * Constructor
     */
    public TsListPanel(TempestTsdb tsDbIn, ResourceBundle labelDescriptionsIn) {
        listTitle = labelDescriptionsIn.getString("TsListPanel.tsListTitle");
        openErrorMsg = labelDescriptionsIn.getString("TsListPanel.openErrorMsg");
        openErrorMsgEx = labelDescriptionsIn
                .getString("TsListPanel.openErrorMsgEx");
        deleteErrorMsg = labelDescriptionsIn
                .getString("TsListPanel.deleteErrorMsg");
        deleteErrorMsg2 = labelDescriptionsIn
                .getString("TsListPanel.deleteErrorMsg2");
        deleteConfirmMsg = labelDescriptionsIn
                .getString("TsListPanel.deleteConfirmMsg");
        deleteConfirmMsg2 = labelDescriptionsIn
                .getString("TsListPanel.deleteConfirmMsg2");
        tabNameUnknown = labelDescriptionsIn
                .getString("TsListPanel.tabNameUnknown");
        deleteTsValMsg1 = labelDescriptionsIn
                .getString("TsListPanel.deleteTsValMsg1");
        deleteTsValMsg2 = labelDescriptionsIn
                .getString("TsListPanel.deleteTsValMsg2");
        alarmDeleteMsg = labelDescriptionsIn
                .getString("TsListPanel.alarmDeleteMsg");

        // The trailing true is passed through to TsListSelectPanel unchanged.
        tsListSelectPanel = new TsListSelectPanel(tsDbIn, labelDescriptionsIn, true);
        // Parent stays null until setParent is called; deletePressed and doOpen dereference it, so
        // setParent must come before any button press.
        parent = null;
        controlsPanel = new TsListControlsPanel(this, labelDescriptionsIn);

        labelDescriptions = labelDescriptionsIn;

        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the parent TsDbEditorFrame object associated with this component.
     *
     * @param parent the TsDbEditorFrame container.
     */
    public void setParent(TsDbEditorFrame parent) {
        this.parent = parent;
    }

    /**
     * Creates and assembles all components in the correct layout.
     */
    private void jbInit() throws Exception {
        // building layout.
        this.setLayout(borderLayout);
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText(listTitle);


        this.add(controlsPanel, BorderLayout.SOUTH);
        this.add(jLabel1, BorderLayout.NORTH);

        this.add(tsListSelectPanel, BorderLayout.CENTER);
    }

    @Override
    public String getEntityType() {
        return "TimeSeriesList";
    }

    /**
     * Called when the Open button is pressed.  Gets the selected item in the
     * table and opens the appropriate details panel.
     */
    @Override
    public void openPressed() {
        DataDescriptor dd = tsListSelectPanel.getSelectedDataDescriptor();
        if (dd == null) {
            TsDbEditorFrame.getInstance().showError(openErrorMsg);
        } else {
            try {
                    doOpen(dd);
            } catch (Exception ex) {
                // Assumes the site is set here; an opened descriptor with no site would throw
                // inside this handler.
                String ddName = dd.getSite().getDisplayName() + "-" + dd.getTsName();
                String tmpMsg =  openErrorMsgEx + " '" + ddName + "' : " + ex.toString();
                TsDbEditorFrame.getInstance().showError(tmpMsg);
            }
        }
    }

    /**
     * Called when the New button is pressed. Sets up a new Data Descriptor
     * object for user creation, and displays it in a new tab.
     */
    @Override
    public void newPressed() {
        doNew();
    }

    /**
     * Opens a blank descriptor; with no site it gets the tabNameUnknown-tabNameUnknown tab name,
     * so a second New while that tab is open reselects it instead of adding another.
     */
    public TsDefinitionPanel doNew() {
        DataDescriptor ddObj = new DataDescriptor();

        return doOpen(ddObj);
    }

    /**
     * Called when delete button is pressed.  Refuses if the selected
     * definition is open in a tab. Otherwise asks for confirmation (warning
     * about existing TS values), and again if the data is used in an Alarm
     * Assertion, then deletes the definition from the database and the table.
     */
    @Override
    public void deletePressed() {
        DataDescriptor dd = tsListSelectPanel.getSelectedDataDescriptor();
        // The value count is read before the null check on dd below, so getNumValues receives null
        // when nothing is selected.
        TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
        int numValues = 0;
        if (tsDb != null) {
            numValues = tsDb.getNumValues(dd);
        } else {
            Logger.instance().failure(module + " The TsDb obj is null.");
        }

        if (dd == null) {
            TsDbEditorFrame.getInstance().showError(deleteErrorMsg);
        } else {
            // Tab lookup uses the same name that doOpen gives the tab ("site-tsName", or the
            // unknown name for a descriptor without a site).
            TsDbEditorTabbedPane tsListTabbedPane = parent.getTsListTabbedPane();
            String ddTabName = tabNameUnknown + "-" + tabNameUnknown;
            if (dd.getSite() != null) {
                ddTabName = dd.getSite().getDisplayName() + "-" + dd.getTsName();
            }
            TsDbEditorTab tab = tsListTabbedPane.findEditorFor(ddTabName);
            // Deletion is refused while the definition is being edited in a tab.
            if (tab != null) {
                TsDbEditorFrame.getInstance().showError(deleteErrorMsg2);
                return;
            }

            int ok = 1;
            // The first confirmation mentions the number of stored values only when there are any.
            if (numValues > 0) {
                ok = JOptionPane.showConfirmDialog(this,
                        deleteTsValMsg1 + numValues + deleteTsValMsg2,
                        deleteConfirmMsg2, JOptionPane.YES_NO_OPTION);
            } else {
                ok = JOptionPane.showConfirmDialog(this, deleteConfirmMsg,
                        deleteConfirmMsg2, JOptionPane.YES_NO_OPTION);
            }
            // No or closing the dialog cancels.
            if (ok == JOptionPane.YES_OPTION)
            {
                try {
                    if (tsDb != null) {
                        boolean removed = true;
                        boolean dataIdInAA = tsDb.findAlarmAssertionByDataId(dd.getDataId());

                        // A second confirmation is required when an Alarm Assertion refers to this
                        // data ID; anything but Yes leaves the definition in place.
                        if (dataIdInAA == true) {// TS Def is used in an Alarm Assertion - ask again
                            ok = JOptionPane.showConfirmDialog(this, alarmDeleteMsg,
                                    deleteConfirmMsg2, JOptionPane.YES_NO_OPTION);
                            if (ok == JOptionPane.NO_OPTION) {
                                removed = false;
                            } else if (ok == JOptionPane.YES_OPTION) {
                                removed = true;
                            } else {                        // dialog closed
                                removed = false;
                            }
                        }
                        if (removed == true) {
                            // The database delete comes first, so the table row is removed only
                            // when the delete did not throw DbIoException.
                            tsDb.deleteDataDescriptor(dd);
                            tsListSelectPanel.deleteDataDescriptor(dd);
                        }
                    } else {
                        Logger.instance().failure(module + " The TsDb obj is null.");
                    }
                } catch (DbIoException ex) {
                    Logger.instance().failure(module
                            + " Can not delete Time Series Definition from "
                            + "the Database " + ex.getMessage() );
                    TsDbEditorFrame.getInstance().showError(ex.toString());
                }
            }
        }
    }

    /**
     * Refreshes the list of data descriptors.
     */
    @Override
    public void refresh() {
        tsListSelectPanel.refreshDataDescriptorList();
    }


    /**
     * Open a new tab for editing the given dd and select the tab.
     * If the dd is already open then just select its tab.
     */
    public TsDefinitionPanel doOpen(DataDescriptor dd) {
        String ddTabName = "";
        if (dd.getSite() != null) {
            ddTabName =
                dd.getSite().getDisplayName() + "-" + dd.getTsName();
        } else {
            ddTabName = tabNameUnknown + "-" + tabNameUnknown;
        }
        // Tabs are keyed only by name, so two descriptors sharing site display name and TS name
        // share one tab.
        TsDbEditorTabbedPane tsp = parent.getTsListTabbedPane();
        TsDbEditorTab tab =
            tsp.findEditorFor(ddTabName);
        if (tab != null) {
            tsp.setSelectedComponent(tab);
            // Assumes every tab found under a descriptor name is a TsDefinitionPanel; another tab
            // type with that name would fail the cast.
            return (TsDefinitionPanel) tab;
        }

        TsDefinitionPanel newTab = new TsDefinitionPanel(labelDescriptions);
        newTab.setTabName(ddTabName);
        newTab.setDataDescriptor(dd);
        newTab.setParent(parent);
        // The tab is added under the same name it is later looked up by.
        tsp.add(ddTabName, newTab);
        tsp.setSelectedComponent(newTab);
        return newTab;
    }

    public void modifyDataDescriptorList(DataDescriptor ddold,
        DataDescriptor ddnew) {
        tsListSelectPanel.modifyDataDescriptorList(ddold, ddnew);
    }

    public boolean ddExistsInList(String siteName, String paramName) {
        return tsListSelectPanel.ddExistsInList(siteName, paramName);
    }

    public boolean verifyConstraints(int siteId,
                                     int dataTypeId, String intervalCode,
                                     String statisticsCode) {
        return tsListSelectPanel.verifyConstraints(siteId, dataTypeId, intervalCode, statisticsCode);
    }
}
