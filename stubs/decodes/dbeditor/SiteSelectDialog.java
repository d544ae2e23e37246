// Stand-in for decodes.dbeditor.SiteSelectDialog: a modal dialog listing the sites of the DECODES database.
package decodes.dbeditor;

import decodes.db.Database;
import decodes.db.Site;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Lists Database.getDb().siteList (name, description); getSelectedSite is null when cancelled.
 */
public class SiteSelectDialog extends JDialog
{
	private JTable table;
	private Site selected = null;

	/** Dialog without an owner. */
	public SiteSelectDialog()
	{
		super();
		init();
	}

	/** @param owner the owning dialog */
	public SiteSelectDialog(JDialog owner)
	{
		super(owner);
		init();
	}

	private void init()
	{
		setModal(true);
		setTitle("Select Site");
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Site", "Description" }, 0)
		{
			public boolean isCellEditable(int r, int c) { return false; }
		};
		for (Site s : Database.getDb().siteList)
			model.addRow(new Object[] { s.getDisplayName(), s.getDescription() });
		table = new JTable(model);
		JButton ok = new JButton("Select");
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int r = table.getSelectedRow();
				selected = r < 0 ? null : Database.getDb().siteList.get(r);
				dispose();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				selected = null;
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setMultipleSelection(false);
		pack();
	}

	/** @param ok true to allow several rows to be selected (the first is returned) */
	public void setMultipleSelection(boolean ok)
	{
		table.setSelectionMode(ok ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
			: ListSelectionModel.SINGLE_SELECTION);
	}

	/** @return the site chosen, or null when cancelled */
	public Site getSelectedSite()
	{
		return selected;
	}
}
