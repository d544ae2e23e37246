// Stand-in for decodes.gui.EnumComboBox: a combo box listing the values of a DECODES enum.
package decodes.gui;

import decodes.db.Database;
import decodes.db.DbEnum;
import decodes.db.EnumValue;

import javax.swing.JComboBox;

/**
 * Combo box filled with the values of the named enum of Database.getDb().
 */
public class EnumComboBox extends JComboBox<EnumValue>
{
	/** @param enumName name of the enum, e.g. "AlarmType" */
	public EnumComboBox(String enumName)
	{
		Database db = Database.getDb();
		DbEnum en = db == null ? null : db.getDbEnum(enumName);
		if (en != null)
			for (EnumValue ev : en.values())
				addItem(ev);
	}

	/** Selects the value equal to v (case ignored); clears the selection when there is none. */
	public void setSelection(String v)
	{
		for (int i = 0; i < getItemCount(); i++)
			if (getItemAt(i).getValue().equalsIgnoreCase(v))
			{
				setSelectedIndex(i);
				return;
			}
		setSelectedIndex(-1);
	}

	/** @return the selected value, or null when nothing is selected. */
	public String getSelection()
	{
		EnumValue ev = getSelectedEnumValue();
		return ev == null ? null : ev.getValue();
	}

	/** @return the selected enum value, or null. */
	public EnumValue getSelectedEnumValue()
	{
		return (EnumValue)getSelectedItem();
	}
}
