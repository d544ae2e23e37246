package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.AutoCreateExclude;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.SortingListTable;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Tab in the TsDBEditorFrame where the AutoCreateExclude table are listed.
 * <h2>Usage</h2>
 * <blockquote><pre>
 * aceListPanel = new TsACEListSelectPanel(tsACEListPanel, labelDescriptions);
 * // if needed: aceListPanel.setMultipleACESelection(true);
 * </pre></blockquote>
 */
public class TsACEListSelectPanel extends JPanel {
    private ResourceBundle labelDescriptions;

    private BorderLayout mainBorderLayout = new BorderLayout();

    private JPanel centerPanel = new JPanel();
    private GridBagLayout centerPanelGridBagLayout = new GridBagLayout();
    private JPanel acExcludePanel = new JPanel();
    private GridBagLayout acExcludePanelGridBagLayout = new GridBagLayout();
    private JScrollPane acExcludeJScrollPane = new JScrollPane();
    private JButton newButton = new JButton();
    private JButton editButton = new JButton();
    private JButton deleteButton = new JButton();
    private JButton refreshButton = new JButton();

    private ACESelectTableModel aceModel;
    private SortingListTable aceListTable;

    //Lables for the buttons
    private String newButtonLabelStr;
    private String editButtonLabelStr;
    private String deleteButtonLabelStr;
    private String refreshButtonLabelStr;

    //TsDBeditor Labels
    private String deleteConfirmMsg2;
    private String editErrMsg;
    private String errorLabel;
    private String deleteErrMsg;
    private String deleteConfirm;

    //Table related labels
    public String idColumnLabel;
    public String siteNameColumnLabel;
    public String dataTypeNameColumnLabel;
    public String anyLabel;

    public String module = "TsACEListSelectPanel";
    public TsACEListPanel tsACEListPanel;

    /**
     * Constructor
     * @param parentIn The TsACEListPanel from where this class is launched.
     * @param labelDescriptionsIn a resource bundle with labels info.
     */
    public TsACEListSelectPanel(TsACEListPanel parentIn, ResourceBundle labelDescriptionsIn) {
        tsACEListPanel = parentIn;
        labelDescriptions = labelDescriptionsIn;

        // Labels must be loaded before jbInit, which sets the button texts, and before the table
        // model is built, since the model can read the public column labels.
        setAllLabels(labelDescriptions);

        aceModel = new ACESelectTableModel(this);
        // The array gives the relative column widths for the three columns: id, site name and data
        // type name.
        aceListTable = new SortingListTable(aceModel,
                new int[] {10, 33, 35});

        // Single selection is the default; setMultipleACESelection(true) can widen it after
        // construction.
        aceListTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setMultipleACESelection(false);
        try {
            // A layout failure is only printed, so the panel can still be built but may show
            // incomplete contents.
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used to get all the labels for this panel. This labels are in a properties files.
     * @param labelDescriptionsIn A resource bundle with label descriptions
     */
    private void setAllLabels(ResourceBundle labelDescriptionsIn) {
         newButtonLabelStr = labelDescriptions.getString("TsACEListSelectPanel.newButtonLabel");
                  editButtonLabelStr = labelDescriptions.getString("TsACEListSelectPanel.editButtonLabel");
                  deleteButtonLabelStr = labelDescriptions.getString("TsACEListSelectPanel.deleteButtonLabel");
                  refreshButtonLabelStr = labelDescriptions.getString("TsACEListSelectPanel.refreshButtonLabel");
                  idColumnLabel = labelDescriptions.getString("TsACEListSelectPanel.idColumnLabel");
                  siteNameColumnLabel = labelDescriptions.getString("TsACEListSelectPanel.siteNameColumnLabel");
                  dataTypeNameColumnLabel = labelDescriptions.getString("TsACEListSelectPanel.dataTypeNameColumnLabel");
                  deleteConfirmMsg2 = labelDescriptionsIn.getString("TsListPanel.deleteConfirmMsg2");
                  anyLabel = labelDescriptions.getString("TsACEListSelectPanel.anyLabel");
                  editErrMsg = labelDescriptions.getString("TsACEListSelectPanel.editErrMsg");
                  // The error dialog title comes from the editor's shared generic labels, not from
                  // this panel's bundle.
                  errorLabel = TsDbEditor.getGenericLabels().getString("errorLabel");
                  deleteErrMsg = labelDescriptions.getString("TsACEListSelectPanel.deleteErrMsg");
                  deleteConfirm = labelDescriptions.getString("TsACEListSelectPanel.deleteConfirm");
    }

    /**
     * If false then only 1 AutoCreateExclude can be selected. If true then many
     * AutoCreateExclude can be selected.
     * @param ok if false <b> single </b> selection is used, else <b> multiple </b> AutoCreateExclude
     * selection is used.
     */
    public void setMultipleACESelection(boolean ok) {
        aceListTable.getSelectionModel().setSelectionMode(ok ?
                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION :
                ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Check if a AutoCreateExclude exists.
     * @param siteId The site id of the AutoCreateExclude to verify
     * @param dataTypeId The data type id of the AutoCreateExclude to verify
     * @return true if the AutoCreateExclude exists.
     */
    public boolean aceExistsInList(int siteId, int dataTypeId) {
        return aceModel.aceExistsInList(siteId, dataTypeId);
    }

    /**
     * Set the layout GUI components for the GUI.
     * @throws Exception if the layout cannot be set up.
     */
    private void jbInit() throws Exception {
        this.setLayout(mainBorderLayout);
        
        newButton.addActionListener(
                new ActionListener() {
                     public void actionPerformed(ActionEvent e) { newButton_actionPerformed(e); }
                });
        editButton.addActionListener(
                    new ActionListener() {
                         public void actionPerformed(ActionEvent e) { editButton_actionPerformed(e); }
                    });
        deleteButton.addActionListener(
                new ActionListener() {
                     public void actionPerformed(ActionEvent e) { deleteButton_actionPerformed(e); }
                });
        refreshButton.addActionListener(
                new ActionListener() {
                     public void actionPerformed(ActionEvent e) { refreshButton_actionPerformed(e); }
                });

        //Set buttons lables
        newButton.setText(newButtonLabelStr);
        editButton.setText(editButtonLabelStr);
        deleteButton.setText(deleteButtonLabelStr);
        refreshButton.setText(refreshButtonLabelStr);
        
        acExcludePanel.setLayout(acExcludePanelGridBagLayout);

        acExcludeJScrollPane.getViewport().add(aceListTable, null);

        // The scroll pane spans all four button rows (gridheight 4) and takes all extra space
        // (weights 1.0) so the table grows with the panel while the buttons keep their size.
        acExcludePanel.add(acExcludeJScrollPane,
                new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(4, 5, 4, 5), 0, 0));
        acExcludePanel.add(newButton,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 12, 0, 12), 0, 0));
        acExcludePanel.add(editButton,
                new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 12, 2, 12), 16, 0));
        acExcludePanel.add(deleteButton,
                new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 12, 2, 12), 16, 0));
        // NORTH anchoring keeps Refresh directly under Delete instead of centered in any leftover
        // height.
        acExcludePanel.add(refreshButton,
                new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 12, 2, 12), 16, 0));

        centerPanel.setLayout(centerPanelGridBagLayout);
        // The 30 pixel top inset and the 55 by 7 internal padding set the gap above the table area
        // and its minimum extra size.
        centerPanel.add(acExcludePanel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(30,0,0,0), 55, 7));
        this.add(centerPanel, BorderLayout.CENTER);
    }

    /**
     * New button to add new AutoCreateExclude
     * @param e ActionEvent from the button
     */
    private void newButton_actionPerformed(ActionEvent e) {
        // A fresh AutoCreateExclude goes through the same dialog as an edit, and the dialog calls
        // saveACE to store it.
        AutoCreateExclude aceNew = new AutoCreateExclude();
        doOpen(aceNew);
    }

    /**
     * Edit button to modify the ACE selected in the table
     * @param e ActionEvent from the button
     */
    private void editButton_actionPerformed(ActionEvent e) {
        int r = aceListTable.getSelectedRow();
        // With no selection there is nothing to edit, so the user is told and no dialog is opened.
        if (r == -1) {
            JOptionPane.showMessageDialog(this,
                    editErrMsg,
                    errorLabel,
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        AutoCreateExclude ace = aceModel.getAutoCreateExcludeAt(r);
        doOpen(ace);
    }

    /**
     * Use to open the TsACEDialog
     * @param ace The AutoCreateExclude to be openned in the Dialog
     */
    private void doOpen(AutoCreateExclude ace) {
        // A null record is logged as a failure instead of opening an empty dialog.
        if(ace != null) {
            TsACEDialog dlg = new TsACEDialog(this, labelDescriptions);

            dlg.fillValues(ace);

            // The dialog is launched through the owning list panel's parent frame, so this panel
            // must be built with a non-null TsACEListPanel whose parent is set.
            tsACEListPanel.parent.launchDialog(dlg);
        }
        else {
            Logger.instance().failure(module + " The select Auto Create Exclude rec is null.");
        }
    }

    /**
     * Call by the TsAceDialog to save the ACE to the DB and to add ACE to the table.
     */
    public void saveACE(AutoCreateExclude ace) {
      // A null record is ignored without logging, unlike the null checks in doOpen and the delete
      // handler.
      if(ace != null) {
            TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
            // Without an open database the save is only logged and the table is left untouched.
            if(tsDb != null) {
                try {
                    tsDb.saveAutoCreteExclude(ace);
                    // The record is added to the table only after the save returns without a
                    // DbIoException, so a failed save leaves the table unchanged.
                    aceModel.addTsACE(ace);
                }
                catch(DbIoException ex) {
                    Logger.instance().failure(module +
                            " Can not save Time Series Auto Create Exclude" +
                            " record to the Database " + ex.getMessage());
                    TsDbEditorFrame.instance().showError(ex.toString());
                }
            }
            else {
                Logger.instance().failure(module + " The TsDb obj is null.");
            }
        } //end if null
    }

    /**
     * Delete the ACE in the selected row from the DB and remove it from the table.
     * @param e ActionEvent from the button
     */
    private void deleteButton_actionPerformed(ActionEvent e) {
        int r = aceListTable.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected; the check must come before any model
        // lookup by row.
        if (r == -1) {
            String msg = "Select record, then press Delete.";
            JOptionPane.showMessageDialog(this,
                    deleteErrMsg,
                    errorLabel,
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        int ok = JOptionPane.showConfirmDialog(this,
                deleteConfirm,
                deleteConfirmMsg2,
                JOptionPane.YES_NO_OPTION);
        // Any answer other than Yes, including closing the dialog, cancels the delete.
        if (ok != JOptionPane.YES_OPTION)
            return;

        TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
        if(tsDb != null) {
            // The row index comes from the table's current selection and is used both to fetch the
            // record and to remove it, so nothing between the confirm dialog and the removal may
            // re-sort or reload the model.
            AutoCreateExclude ace = aceModel.getAutoCreateExcludeAt(r);
             if(ace != null) {
                 try {  
                    tsDb.deleteAutoCreateExclude(ace.getRecId());
                }
                catch(DbIoException ex) {
                    Logger.instance().failure(module +
                            " Can not delete Time Series Auto Create Exclude" +
                            " record from the Database " + ex.getMessage());
                    TsDbEditorFrame.instance().showError(ex.toString());
                }
                // The row is removed from the table even when the database delete throws, so after
                // an error the table can disagree with the database until Refresh reloads it.
                aceModel.deleteAutoCreateExcludeAt(r);
              }
            else {
                Logger.instance().failure(module + " The select Auto Create Exclude rec is null.");
            }
        }
        else {
            Logger.instance().failure(module + " The TsDb obj is null.");
        }
    }

    /**
     * Refresh the table from the database.
     * @param e ActionEvent from the button
     */
    private void refreshButton_actionPerformed(ActionEvent e) {
        // Reloading from the model discards any table rows left over from a delete that failed in
        // the database.
        aceModel.refresh();
    }
}
