package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsGroup;

import decodes.gui.SortingListTableModel;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for a list of TS groups: ID, name, type, description.
 */
@SuppressWarnings("serial")
class TsGroupsSelectTableModel extends AbstractTableModel
	implements SortingListTableModel
{
	private String module;
	private String columnNames[];
	private ArrayList<TsGroup> groups = new ArrayList<TsGroup>();
	/**
	 * -1 means never sorted. Loads then sort by column 0.
	 */
	private int sortColumn = -1;

	/**
	 * @param panel the panel that holds the column labels
	 */
	public TsGroupsSelectTableModel(TsGroupsListSelectPanel panel)
	{
		module = panel.module + ":TsGroupsSelectTableModel";
		columnNames = new String[] { panel.groupIdColumnLabel, panel.nameColumnLabel,
			panel.typeColumnLabel, panel.descriptionColumnLabel };
	}

	/**
	 * Loads the list with every group in the database.
	 */
	public void setTsGroupListFromDb()
	{
		groups.clear();
		TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
		// With no database the list is left empty but is still sorted and refreshed.
		if (tsDb == null)
			Logger.instance().failure(module + " The TsDb obj is null.");
		else
		{
			try
			{
				ArrayList<TsGroup> list = tsDb.getTsGroupList(null);
				if (list != null)
					groups.addAll(list);
			}
			catch (DbIoException ex)
			{
				Logger.instance().failure(module + " Can not get the Ts Group List " + ex.getMessage());
				TsDbEditorFrame.instance().showError(ex.toString());
			}
		}
		sortByColumn(sortColumn >= 0 ? sortColumn : 0);
		// sortByColumn does not notify listeners, so the change is fired here.
		fireTableDataChanged();
	}

	/**
	 * Loads the list with the given groups (e.g. the sub-groups of a group).
	 * @param groupList the groups to show
	 */
	public void setTsGroupListFromTsGroup(ArrayList<TsGroup> groupList)
	{
		groups.clear();
		groups.addAll(groupList);
		sortByColumn(sortColumn >= 0 ? sortColumn : 0);
		fireTableDataChanged();
	}

	/** Reloads the list from the database. */
	public void refresh()
	{
		setTsGroupListFromDb();
	}

	/**
	 * Replaces oldG by newG in the list, or adds newG when oldG is not listed.
	 */
	public void modifyTsGroupList(TsGroup oldG, TsGroup newG)
	{
		// A group not found by indexOf is appended at the end, outside the sort order.
		int idx = groups.indexOf(oldG);
		if (idx != -1)
			groups.set(idx, newG);
		else
			groups.add(newG);
		fireTableDataChanged();
	}

	/**
	 * Adds a group, replacing a listed group with the same ID.
	 */
	public void addTsGroup(TsGroup g)
	{
		for (int i = 0; i < groups.size(); i++)
			if (g.getGroupId() != -1 && groups.get(i).getGroupId() == g.getGroupId())
			{
				groups.remove(i);
				break;
			}
		groups.add(g);
		fireTableDataChanged();
	}

	/** Removes a group from the list. */
	public void deleteTsGroup(TsGroup g)
	{
		groups.remove(g);
		fireTableDataChanged();
	}

	/**
	 * @return true if a listed group has this name (ignoring case).
	 */
	public boolean tsGroupExistsInList(String groupName)
	{
		for (TsGroup g : groups)
			if (groupName != null && groupName.trim().equalsIgnoreCase(g.getGroupName()))
				return true;
		return false;
	}

	/** @return a copy of the listed groups. */
	public ArrayList<TsGroup> getAllTsGroupsInList()
	{
		// Changes to the returned list do not affect the model.
		return new ArrayList<TsGroup>(groups);
	}

	/** @return the group in row r. */
	public TsGroup getTsGroupAt(int r)
	{
		return (TsGroup)getRowObject(r);
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	public int getRowCount()
	{
		return groups.size();
	}

	public Object getValueAt(int r, int c)
	{
		return TsGroupsSelectColumnizer.getColumn(getTsGroupAt(r), c);
	}

	public Object getRowObject(int r)
	{
		return groups.get(r);
	}

	public void sortByColumn(final int c)
	{
		sortColumn = c;
		Collections.sort(groups, new Comparator<TsGroup>()
		{
			public int compare(TsGroup a, TsGroup b)
			{
				// Ids sort numerically, so 9 comes before 10.
				if (c == 0)
					return Integer.compare(a.getGroupId(), b.getGroupId());
				return TsGroupsSelectColumnizer.getColumn(a, c).compareToIgnoreCase(
					TsGroupsSelectColumnizer.getColumn(b, c));
			}
		});
	}

	/** Sorts again by the last sort column. */
	public void reSort()
	{
		// Listeners are notified even when the list was never sorted.
		if (sortColumn >= 0)
			sortByColumn(sortColumn);
		fireTableDataChanged();
	}
}
