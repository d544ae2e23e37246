/*
 * A Swing panel that shows data descriptors in a sortable table inside a scroll pane, with nearly
 * every list operation passed through to a DataDescriptorSelectTableModel built in the
 * constructor. The constructor reads five column labels from the resource bundle, then builds the
 * model and table with five or four column widths, depending on whether the description column is
 * shown, and lays the table out. Selection queries go to the table. Edits, lookups and refreshes
 * go to the model, and the row indexes the table reports are handed to the model's
 * getDataDescriptorAt.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.SortingListTable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
This is the time series list panel. The only methods outside this object
that are needed to populate the table from a time series group are a
constructor and the setDataDescriptorListFromTsGroup method.
*/
public class TsListSelectPanel extends JPanel
{
	public String module = "TsListSelectPanel";
	private BorderLayout mainBorderLayout = new BorderLayout();
	private JScrollPane jScrollPane = new JScrollPane();
	private DataDescriptorSelectTableModel model;
	private SortingListTable dataDescriptorListTable;
	// Labels to accomodate internationalization
	public String dataIdColumnLabel;
	public String siteColumnLabel;
	public String nameColumnLabel;
	public String intervalColumnLabel;
	public String descriptionColumnLabel;

	/**
	 * All five getString calls run even when the description column is hidden, so the bundle must
	 * hold every key; a missing one makes getString throw MissingResourceException before any
	 * table exists.
	 */
	public TsListSelectPanel(TempestTsdb tsdbIn, ResourceBundle labelDescriptions,
		boolean showDescriptionColumn)
	{
		// Labels used in constructor
		dataIdColumnLabel = labelDescriptions.getString("TsListSelectPanel.dataIdColumnLabel");
		siteColumnLabel = labelDescriptions.getString("TsListSelectPanel.siteColumnLabel");
		nameColumnLabel = labelDescriptions.getString("TsListSelectPanel.nameColumnLabel");
		intervalColumnLabel = labelDescriptions.getString("TsListSelectPanel.intervalColumnLabel");
		descriptionColumnLabel = labelDescriptions.getString(
			"TsListSelectPanel.descriptionColumnLabel");

		// The width array has one entry per shown column, five with the description column and
		// four without, so its length follows the column set the model is built for.
		if(showDescriptionColumn)	// if true, show description column
		{
			model = new DataDescriptorSelectTableModel(this, tsdbIn);
			dataDescriptorListTable = new SortingListTable(model, new int[]{10,13,22,18,48});
		}
		else	// don't show description column
		{
			model = new DataDescriptorSelectTableModel(this, tsdbIn, false);
			dataDescriptorListTable = new SortingListTable(model, new int[]{10,13,22,18});
		}

		// Only allow single selection
		dataDescriptorListTable.getSelectionModel().setSelectionMode(
			ListSelectionModel.SINGLE_SELECTION);
		// Sets the same single-selection mode again through the public method; callers switch to
		// multi-row selection later with setMultipleSelection(true).
		setMultipleSelection(false);
		try
		{
			// A layout failure is only printed, so the panel is still constructed and returned,
			// possibly without its table added.
			jbInit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * True allows several separate ranges of rows to be selected at once; false limits the table
	 * to one row.
	 */
	public void setMultipleSelection(boolean ok)
	{
		dataDescriptorListTable.getSelectionModel().setSelectionMode(
			(ok ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION :
				ListSelectionModel.SINGLE_SELECTION));
	}

	private void jbInit() throws Exception
	{
		this.setLayout(mainBorderLayout);
		this.add(jScrollPane, BorderLayout.CENTER);
		jScrollPane.getViewport().add(dataDescriptorListTable, null);
	}

	public void modifyDataDescriptorList(DataDescriptor olddd, DataDescriptor newdd)
	{
		model.modifyDataDescriptorList(olddd, newdd);
	}

	/**
	@return the single dataDescriptor selected by the user
	*/
	public DataDescriptor getSelectedDataDescriptor()
	{
		int r = dataDescriptorListTable.getSelectedRow();
		// A selected row of -1 means nothing is selected, which is reported as null rather than
		// passed to the model.
		return (r == -1) ? null : model.getDataDescriptorAt(r);
	}

	/**
	@return the set of DataDescriptors selected by the user
	*/
	public DataDescriptor[] getSelectedDataDescriptors()
	{
		// With no selection this returns an empty array, not null; each entry is looked up in the
		// model by its selected row index.
		int idx[] = dataDescriptorListTable.getSelectedRows();
		DataDescriptor ret[] = new DataDescriptor[idx.length];
		for (int i = 0; i < idx.length; i++)
			ret[i] = model.getDataDescriptorAt(idx[i]);
		return ret;
	}

	public void refreshDataDescriptorList()
	{
		model.refresh();
	}

	public void reSort()
	{
		model.reSort();
	}

	public void deleteDataDescriptor(DataDescriptor ob)
	{
		model.deleteDataDescriptor(ob);
	}

	public void deleteDataDescriptors(DataDescriptor dds[])
	{
		// Each descriptor goes through the single-item delete in array order, so the model handles
		// them one by one; a null array throws NullPointerException.
		for(DataDescriptor dd : dds)
			deleteDataDescriptor(dd);
	}

	public boolean ddExistsInList(String siteName, String paramName)
	{
		return model.ddExistsInList(siteName, paramName);
	}

	public boolean verifyConstraints(int siteId, int dataTypeId, String intervalCode,
			String statisticsCode)
	{
		return model.verifyConstraints(siteId, dataTypeId, intervalCode, statisticsCode);
	}

	public void setDataDescriptorListFromTsGroup(ArrayList<DataDescriptor> ddsIn)
	{
		model.setDataDescriptorListFromTsGroup(ddsIn);
	}

	public void addTsDd(DataDescriptor tsDdToAdd)
	{
		model.addTsDd(tsDdToAdd);
	}

	/**
	 * These indexes are meant for getDataDescriptorAt below, which reads the model at the same
	 * row.
	 */
	public int[] getSelectedRows()
	{
		return dataDescriptorListTable.getSelectedRows();
	}

	public DataDescriptor getDataDescriptorAt(int index)
	{
		return model.getDataDescriptorAt(index);
	}

	public ArrayList<DataDescriptor> getAllDataDescriptorsInList()
	{
		return model.getAllDataDescriptorsInList();
	}

	public int getSelectedRowCount()
	{
		return dataDescriptorListTable.getSelectedRowCount();
	}
}
