// Stand-in for decodes.dbeditor.PresentationGroupCombo: a combo box of "(none)" and the presentation group names.
package decodes.dbeditor;

import decodes.db.Database;
import decodes.db.PresentationGroup;

import java.util.Iterator;

import javax.swing.JComboBox;

/**
 * Lists "(none)" followed by the names of the presentation groups of Database.getDb().
 */
public class PresentationGroupCombo extends JComboBox<String>
{
	/** Fills the list from the database. */
	public PresentationGroupCombo()
	{
		addItem("(none)");
		Database db = Database.getDb();
		if (db != null)
			for (Iterator<PresentationGroup> it = db.presentationGroupList.iterator(); it.hasNext();)
				addItem(it.next().groupName);
	}

	/**
	 * Selects a group by name (case ignored); a name not listed is added and selected, so it
	 * is kept when saved again.
	 * @param name the group name
	 */
	public void setSelection(String name)
	{
		for (int i = 0; i < getItemCount(); i++)
			if (getItemAt(i).equalsIgnoreCase(name))
			{
				setSelectedIndex(i);
				return;
			}
		addItem(name);
		setSelectedItem(name);
	}
}
