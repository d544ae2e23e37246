// Stand-in for decodes.gui.SortingListTableModel: a table model that sorts its rows on request.
package decodes.gui;

import javax.swing.table.TableModel;

/**
 * Model of a SortingListTable.
 */
public interface SortingListTableModel extends TableModel
{
	/** Sorts the rows by the given column. */
	void sortByColumn(int column);

	/** @return the object shown in the given row. */
	Object getRowObject(int row);
}
