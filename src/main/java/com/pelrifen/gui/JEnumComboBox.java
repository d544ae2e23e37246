package com.pelrifen.gui;

import javax.swing.JComboBox;

/**
 * Combo box over a fixed list of codes, optionally with an extra first entry (e.g. "Any")
 * that is shown with one label and returned as another value.
 */
@SuppressWarnings("serial")
public class JEnumComboBox extends JComboBox<String>
{
	/** Label of the extra first entry, or null when there is none. */
	private String extraLabel = null;
	/** Value returned when the extra entry is selected. */
	private String extraValue = "";

	/**
	 * @param values the codes to list
	 */
	public JEnumComboBox(String[] values)
	{
		this(values, false, null, "");
	}

	/**
	 * @param values the codes to list
	 * @param addExtra true to add an extra first entry
	 * @param extraLabel label of the extra entry (also its value)
	 */
	public JEnumComboBox(String[] values, boolean addExtra, String extraLabel)
	{
		this(values, addExtra, extraLabel, extraLabel);
	}

	/**
	 * @param values the codes to list
	 * @param addExtra true to add an extra first entry
	 * @param extraLabel label of the extra entry
	 * @param extraValue value getSelection returns for the extra entry
	 */
	public JEnumComboBox(String[] values, boolean addExtra, String extraLabel, String extraValue)
	{
		if (addExtra)
		{
			this.extraLabel = extraLabel;
			// A null value is stored as "", so setSelection can call length() without a null
			// check.
			this.extraValue = extraValue == null ? "" : extraValue;
			// Added before any code, so the extra entry is always index 0; setSelection and
			// getSelection rely on that.
			addItem(extraLabel);
		}
		if (values != null)
			for (String v : values)
				if (v != null)
					addItem(v);
	}

	/**
	 * Selects the entry equal (ignoring case) to the value or the extra entry's label or value;
	 * clears the selection when there is none.
	 * @param value the code to select
	 */
	public void setSelection(String value)
	{
		if (value != null)
		{
			// The extra value only matches when it is non-empty, so an empty value never selects
			// the extra entry.
			if (extraLabel != null && (value.equalsIgnoreCase(extraLabel)
				|| (extraValue.length() > 0 && value.equalsIgnoreCase(extraValue))))
			{
				setSelectedIndex(0);
				return;
			}
			for (int i = 0; i < getItemCount(); i++)
				if (value.equalsIgnoreCase(getItemAt(i)))
				{
					setSelectedIndex(i);
					return;
				}
		}
		// Null or unmatched values clear the selection instead of keeping the previous one.
		setSelectedIndex(-1);
	}

	/**
	 * @return the selected code; "" when nothing is selected, the extra entry's value when it is.
	 */
	public String getSelection()
	{
		Object sel = getSelectedItem();
		if (sel == null)
			return "";
		// Index 0 is the extra entry only when one was added; otherwise it is an ordinary code.
		if (extraLabel != null && getSelectedIndex() == 0)
			return extraValue;
		return sel.toString();
	}

	/**
	 * Removes a code from the list.
	 * @param value the code to remove
	 */
	public void exclude(String value)
	{
		// Walks backwards so a removal does not shift items still to be checked. Every
		// case-insensitive match goes; null removes nothing.
		for (int i = getItemCount() - 1; i >= 0; i--)
			if (value != null && value.equalsIgnoreCase(getItemAt(i)))
				removeItemAt(i);
	}
}
