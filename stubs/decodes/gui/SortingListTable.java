// Stand-in for decodes.gui.SortingListTable: a JTable whose header click sorts its SortingListTableModel.
package decodes.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * Table over a SortingListTableModel; view row = model row.
 */
public class SortingListTable extends JTable
{
	/** Builds an empty table; call init later. */
	public SortingListTable()
	{
		super();
	}

	/**
	 * @param model the rows
	 * @param widths relative column widths (may be null)
	 */
	public SortingListTable(SortingListTableModel model, int[] widths)
	{
		super();
		init(model, widths);
	}

	/** Sets the model and the relative column widths, and sorts on a header click. */
	public void init(final SortingListTableModel model, int[] widths)
	{
		setModel(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
		if (widths != null)
			for (int i = 0; i < widths.length && i < getColumnCount(); i++)
			{
				TableColumn col = getColumnModel().getColumn(i);
				col.setPreferredWidth(widths[i] * 5);
			}
		getTableHeader().addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int col = columnAtPoint(e.getPoint());
				if (col >= 0)
				{
					model.sortByColumn(convertColumnIndexToModel(col));
					clearSelection();
					revalidate();
					repaint();
				}
			}
		});
	}
}
