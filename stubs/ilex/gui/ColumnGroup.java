// Stand-in for ilex.gui.ColumnGroup: a caption shown over a set of table columns.
package ilex.gui;

import java.util.ArrayList;

import javax.swing.table.TableColumn;

/**
 * A caption and the table columns it spans, drawn by GroupableTableHeader.
 */
public class ColumnGroup
{
	private String text;
	private ArrayList<TableColumn> columns = new ArrayList<TableColumn>();

	/**
	 * Constructor.
	 * @param text the caption
	 */
	public ColumnGroup(String text)
	{
		this.text = text;
	}

	/**
	 * Adds a column under this caption.
	 * @param column the column
	 */
	public void add(TableColumn column)
	{
		columns.add(column);
	}

	/** @return the caption */
	public String getText()
	{
		return text;
	}

	/** @return true if the column is under this caption */
	public boolean contains(TableColumn column)
	{
		return columns.contains(column);
	}
}
