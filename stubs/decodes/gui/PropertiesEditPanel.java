// Stand-in for decodes.gui.PropertiesEditPanel: a two-column table editing a Properties set.
package decodes.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Edits name/value pairs; saveChanges writes the table back into the Properties given.
 */
public class PropertiesEditPanel extends JPanel
{
	private Properties props;
	private DefaultTableModel model = new DefaultTableModel(new Object[] { "Name", "Value" }, 0);
	private JTable table = new JTable(model);

	/** @param props the set to edit */
	public PropertiesEditPanel(Properties props)
	{
		super(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout());
		JButton add = new JButton("Add");
		add.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				model.addRow(new Object[] { "", "" });
			}
		});
		JButton del = new JButton("Delete");
		del.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int r = table.getSelectedRow();
				if (r >= 0)
					model.removeRow(r);
			}
		});
		buttons.add(add);
		buttons.add(del);
		add(buttons, BorderLayout.EAST);
		setProperties(props);
	}

	/** Shows another Properties set (the one later saved into). */
	public void setProperties(Properties props)
	{
		this.props = props;
		redrawTable();
	}

	/** Reloads the table from the Properties set. */
	public void redrawTable()
	{
		model.setRowCount(0);
		if (props == null)
			return;
		for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements();)
		{
			String n = (String)e.nextElement();
			model.addRow(new Object[] { n, props.getProperty(n) });
		}
	}

	/** Writes the rows back into the Properties set (rows without a name are skipped). */
	public void saveChanges()
	{
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		if (props == null)
			return;
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (int r = 0; r < model.getRowCount(); r++)
		{
			String n = ((String)model.getValueAt(r, 0)).trim();
			Object v = model.getValueAt(r, 1);
			if (n.length() > 0)
				rows.add(new String[] { n, v == null ? "" : v.toString() });
		}
		props.clear();
		for (String[] nv : rows)
			props.setProperty(nv[0], nv[1]);
	}

	/** Removes rows whose value is empty. */
	public void removeEmptyProps()
	{
		for (int r = model.getRowCount() - 1; r >= 0; r--)
		{
			Object v = model.getValueAt(r, 1);
			if (v == null || v.toString().trim().length() == 0)
				model.removeRow(r);
		}
	}

	/** Adds an empty row for each name not shown yet. */
	public void addEmptyProps(String[] names)
	{
		for (String n : names)
		{
			boolean found = false;
			for (int r = 0; r < model.getRowCount() && !found; r++)
				found = n.equalsIgnoreCase((String)model.getValueAt(r, 0));
			if (!found)
				model.addRow(new Object[] { n, "" });
		}
	}

	/** Sets the frame that owns dialogs of this panel (none in this stand-in). */
	public void setOwnerFrame(JFrame frame)
	{
	}
}
