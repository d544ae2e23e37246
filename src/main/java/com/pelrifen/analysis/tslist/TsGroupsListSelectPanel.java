package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsGroup;

import decodes.gui.SortingListTable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * This panel can be used wherever a user must choose a single
 * TS Group from a list.
 */
@SuppressWarnings("serial")
public class TsGroupsListSelectPanel extends JPanel
{
    public String module = "TsGoupsListSelectPanel";

    private BorderLayout mainBorderLayout = new BorderLayout();
    private JScrollPane jScrollPane = new JScrollPane();
    private TsGroupsSelectTableModel model;
    private SortingListTable tsGroupsListTable;

    private TempestTsdb tsDb;

    public String groupIdColumnLabel;
    public String nameColumnLabel;
    public String typeColumnLabel;
    public String descriptionColumnLabel;


    public TsGroupsListSelectPanel(ResourceBundle labelDescriptions) {
        groupIdColumnLabel = labelDescriptions.getString(
                "TsGroupsListSelectPanel.groupIdColumnLabel");
        nameColumnLabel = labelDescriptions.getString("TsGroupsListSelectPanel.nameColumnLabel");
        typeColumnLabel = labelDescriptions.getString("TsGroupsListSelectPanel.typeColumnLabel");
        descriptionColumnLabel = labelDescriptions.getString(
                "TsGroupsListSelectPanel.descriptionColumnLabel");

        model = new TsGroupsSelectTableModel(this);
        // Relative column widths: ID, name, type, description.
        tsGroupsListTable = new SortingListTable(model,
                new int[]{17, 22, 24, 48});
        // Redundant with the setMultipleSelection(false) call below, which sets the same mode.
        tsGroupsListTable.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        // The constructor starts in single selection; callers switch with setMultipleSelection
        // after construction.
        setMultipleSelection(false);

        // A layout failure is only printed, leaving the panel constructed but possibly empty.
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Set selection mode to multiple or single.
     *
     * @param ok allow multiple selection.
     */
    public void setMultipleSelection(boolean ok)
    {
        tsGroupsListTable.getSelectionModel().setSelectionMode(
                ok ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                        : ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Builds the layout of the panel.
     */
    private void jbInit()
            throws Exception
    {
        // building the layout of the panel
        setLayout(mainBorderLayout);

        add(jScrollPane, BorderLayout.CENTER);

        // The table goes inside the scroll pane's viewport so the header and scrolling come from
        // JScrollPane.
        jScrollPane.getViewport().add(tsGroupsListTable, null);
    }

    /**
     * Modifies the record representing tsGroup oldG in the list to represent
     * tsGroup newG.
     *
     * @param oldG the old TS group.
     * @param newG the new TS group.
     */
    public void modifyTsGroupList(TsGroup oldG, TsGroup newG)
    {
        model.modifyTsGroupList(oldG, newG);
    }

    /**
     * @return the first selected TS Group.
     */
    public TsGroup getSelectedTsGroup()
    {
        // getSelectedRow returns the lowest selected index, so in multiple-selection mode this is
        // the first of several rows, and -1 when nothing is selected.
        int r = tsGroupsListTable.getSelectedRow();
        if (r == -1)
        {
            return null;
        }
        // The row index is the view index of the table and is passed straight to the model, so
        // this stays correct only while view and model order agree.
        return model.getTsGroupAt(r);
    }

    /**
     * @return array of selected rows.
     */
    public int[] getSelectedRows()
    {
        return tsGroupsListTable.getSelectedRows();
    }

    /**
     * @param index the index of the TS Group to return.
     * @return a tsGroup from the list.
     */
    public TsGroup getTsGroupAt(int index)
    {
        return model.getTsGroupAt(index);
    }

    /**
     * @return all selected TS Groups.
     */
    public TsGroup[] getSelectedTsGroups()
    {
        // An empty selection gives an empty array, never null.
        int[] idx = tsGroupsListTable.getSelectedRows();
        TsGroup[] ret = new TsGroup[idx.length];
        for (int i = 0; i < idx.length; i++)
        {
            // Each selected view index is looked up in the model in selection order.
            ret[i] = model.getTsGroupAt(idx[i]);
        }
        return ret;
    }

    public void refreshTsGroupList()
    {
        model.refresh();
    }

    /**
     * Re-sort the table model.
     */
    public void reSort()
    {
        model.reSort();
    }

    /**
     * Sets the TempestTsdb object associated with this panel.
     *
     * @param newTsDbObject the TempestTsdb database handle.
     */
    public void setTsDb(TempestTsdb newTsDbObject)
    {
        // Only stored here; the panel itself makes no database calls with it.
        this.tsDb = newTsDbObject;
    }

    /**
     * @return Returns the TempestTsdb object associated with
     * this panel.
     */
    public TempestTsdb getTsDb()
    {
        return tsDb;
    }

    /**
     * Deletes the given TS Group from the display table.
     */
    public void deleteTsGroup(TsGroup ob)
    {
        model.deleteTsGroup(ob);
    }

    /**
     * Deletes all of the given TS Groups from the display table.
     */
    public void deleteTsGroups(TsGroup[] tsGroups)
    {
        // Deletes one at a time through the model; a null array throws NullPointerException.
        for (TsGroup g : tsGroups)
        {
            deleteTsGroup(g);
        }
    }

    /**
     * @return true if the TS Group Name is already present in the list of
     *         TS Group Names.
     */
    public boolean tsGroupExistsInList(String groupName)
    {
        return model.tsGroupExistsInList(groupName);
    }

    /**
     * @param groupList the tsgGroups to display
     */
    public void setTsGroupListFromTsGroup(ArrayList<TsGroup> groupList)
    {
        model.setTsGroupListFromTsGroup(groupList);
    }

    public void setTsGroupListFromDb()
    {
        model.setTsGroupListFromDb();
    }

    public void addTsGroup(TsGroup tsGroupToAdd)
    {
        model.addTsGroup(tsGroupToAdd);
    }

    public ArrayList<TsGroup> getAllTsGroupsInList() {
        return model.getAllTsGroupsInList();
    }

    public int getSelectedRowCount() {
        return this.tsGroupsListTable.getSelectedRowCount();
    }
}
