// Stand-in for ilex.gui.GroupableTableHeader: a table header with captions over column groups.
package ilex.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table header drawn in two rows: columns in a ColumnGroup show the group caption in the top
 * row and their own name below it; other columns take both rows.
 */
public class GroupableTableHeader extends JTableHeader
{
	private ArrayList<ColumnGroup> groups = new ArrayList<ColumnGroup>();

	/**
	 * Constructor.
	 * @param model the column model of the table
	 */
	public GroupableTableHeader(TableColumnModel model)
	{
		super(model);
		setReorderingAllowed(false);
	}

	/** Keeps the two-row painting when the table resets the look and feel. */
	@Override
	public void updateUI()
	{
		setUI(new GroupUI());
	}

	/**
	 * Adds a caption over a group of columns.
	 * @param group the group
	 */
	public void addColumnGroup(ColumnGroup group)
	{
		groups.add(group);
	}

	private ColumnGroup groupOf(TableColumn column)
	{
		for (ColumnGroup g : groups)
		{
			if (g.contains(column))
			{
				return g;
			}
		}
		return null;
	}

	/** Paints the two header rows. */
	private class GroupUI extends BasicTableHeaderUI
	{
		private int rowHeight()
		{
			Component c = getDefaultRenderer().getTableCellRendererComponent(
				getTable(), "X", false, false, -1, 0);
			return c.getPreferredSize().height;
		}

		@Override
		public Dimension getPreferredSize(JComponent c)
		{
			int width = getColumnModel().getTotalColumnWidth();
			return new Dimension(width, rowHeight() * (groups.isEmpty() ? 1 : 2));
		}

		@Override
		public void paint(Graphics g, JComponent c)
		{
			TableColumnModel cm = getColumnModel();
			int h = getHeight();
			int top = groups.isEmpty() ? 0 : h / 2;
			ColumnGroup current = null;
			Rectangle groupRect = null;
			for (int i = 0; i < cm.getColumnCount(); i++)
			{
				TableColumn col = cm.getColumn(i);
				Rectangle r = getHeaderRect(i);
				ColumnGroup grp = groupOf(col);
				if (grp != current && groupRect != null)
				{
					paintCell(g, current.getText(), -1, groupRect);
					groupRect = null;
				}
				current = grp;
				if (grp == null)
				{
					paintCell(g, col.getHeaderValue(), i, new Rectangle(r.x, 0, r.width, h));
					continue;
				}
				Rectangle cell = new Rectangle(r.x, 0, r.width, top);
				groupRect = (groupRect == null) ? cell : groupRect.union(cell);
				paintCell(g, col.getHeaderValue(), i, new Rectangle(r.x, top, r.width, h - top));
			}
			if (groupRect != null)
			{
				paintCell(g, current.getText(), -1, groupRect);
			}
		}

		private void paintCell(Graphics g, Object value, int column, Rectangle r)
		{
			TableCellRenderer renderer = getDefaultRenderer();
			if (column >= 0 && getColumnModel().getColumn(column).getHeaderRenderer() != null)
			{
				renderer = getColumnModel().getColumn(column).getHeaderRenderer();
			}
			Component comp = renderer.getTableCellRendererComponent(getTable(), value, false,
				false, -1, Math.max(column, 0));
			rendererPane.paintComponent(g, comp, GroupableTableHeader.this, r.x, r.y,
				r.width, r.height, true);
		}
	}
}
