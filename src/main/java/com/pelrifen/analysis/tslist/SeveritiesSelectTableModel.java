package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.Severity;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.SortingListTableModel;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for Severities List.
 */
class SeveritiesSelectTableModel extends AbstractTableModel
	implements SortingListTableModel
{
	private String module;
	/**
	 * Static, so the headers are shared by every instance and set again by each constructor.
	 */
	private static String columnNames[];
	private TsAlarmsListSelectPanel panel;
	private Vector<Severity> vec;
	private int sortColumn=-1;
	private TempestTsdb tsDb;
	private ArrayList<Severity> sList;
	
	/**
	 * Constructor
	 * @param panel The reference to TsAlarmsListSelectPanel
	 */
	public SeveritiesSelectTableModel(TsAlarmsListSelectPanel panel)
	{
		this.panel = panel;
		module = panel.module + ":SeveritiesSelectTableModel";
		columnNames = new String[3];
		columnNames[0] = panel.idColumnLabel;
		columnNames[1] = panel.nameColumnLabel;
		columnNames[2] = panel.descriptionColumnLabel;
		// Uses the editor frame's shared database, not one passed in; if it is null the list
		// starts empty.
		tsDb = TsDbEditorFrame.getTsDb();
		getSeverityList();
	}
	
	/** 
	 * Get the list of severities from the database and
	 * sort this list by column (Severity Id).
	 */
	public void getSeverityList()
	{
		vec = null;
		sList = getSeverityListFromDb();
		vec = new Vector<Severity>(sList);
		// Severity id order; the comparator sorts column 0 as numbers.
		sortByColumn(0);
	}
	
	/** 
	 * Get the list of severities from the database.
	 */
	public ArrayList<Severity> getSeverityListFromDb()
	{
		ArrayList<Severity> sList = new ArrayList<Severity>();
		if (tsDb != null)
		{
			try
			{
				// A null list from the database replaces the empty default, and the caller's
				// Vector copy of it will fail.
				sList = tsDb.getSeverityList();
			} catch (DbIoException ex)
			{
				Logger.instance().failure(module + 
					" Can not get the Severity List " + ex.getMessage());
				TsDbEditorFrame.instance().showError(ex.toString());
			}
		}
		else
			Logger.instance().failure(module + " The TsDb obj is null.");
		return sList;
	}
	
	/**
	 * Check whether the severity with name 
	 * already exists in the Severities List.
	 * @param name The severity's name to verify.
	 * @return True if exists.
	 */
	public boolean severityExistsInList(String name)
	{
		if (name != null) name = name.trim();
		else return false;
		Iterator it = vec.iterator();
		while(it.hasNext())
		{
			Severity s = (Severity) it.next();
			String nameInList = s.getSeverityName();
			// Names are compared trimmed and ignoring case, so " High" and "high" count as the
			// same name.
			if (nameInList != null) nameInList = nameInList.trim();
			if (name.equalsIgnoreCase(nameInList))
				return true;
		}
		return false;
	}
		
	/** 
	 * Modify the Severity List Table.
	 * If the severity (oldS) exists in the list, 
	 * replace it with new (newS). Else add new one.
	 */
	public void modifySeverityList(Severity oldS, Severity newS)
	{
		// If oldS is not in the list, newS is added at the end without sorting.
		int sIndex = vec.indexOf(oldS);
		if (sIndex != -1)
			vec.set(sIndex, newS);
		else vec.add(newS);
		fireTableDataChanged();
	}
	
	/**
	 * Refresh the severities list.
	 */
	public void refresh()
	{
		sList = getSeverityListFromDb();
		vec.clear();
		vec.addAll(sList);
		// Sorts again by the last chosen column, then notifies the table.
		reSort();
		fireTableDataChanged();
	}

	/**
	 * Delete row with specified index
	 * @param index
	 */
	public void deleteSeverityAt(int index)
	{
		// Takes a model row index; an index out of range throws.
		Severity s = vec.elementAt(index);
		deleteSeverity(s);
	}

	/**
	 * Delete desired severity object (selected in the list)
	 * @param sObj Severity object
	 */
	public void deleteSeverity(Severity sObj)
	{
		int sIndex = vec.indexOf(sObj);
		if (sIndex != -1)
			vec.remove(sIndex);
		fireTableDataChanged();
	}
	
	/**
	* Get severity object at the row.
	* @param r row index of the list
	*/
	public Severity getSeverityAt(int r)
	{
		return (Severity)getRowObject(r);
	}

	public int getColumnCount() { return columnNames.length; }
    
	/**  
	 * Implementation for method in AbstractTableModel.
	 * @param col Column index
	 * @return column name
	 */
	public String getColumnName(int col) { return columnNames[col]; }
    
	/**  
	 * Implementation for method in AbstractTableModel.
	 * @param r Row index
	 * @param c Column index
	 * @return If true the cell is editable, else false
	 */
	public boolean isCellEditable(int r, int c) { return false; }
    
	/**  
	 * Implementation for method in AbstractTableModel.
	 * @return Row count
	 */
	public int getRowCount() {return vec.size();}

	public Object getValueAt(int r, int c)
	{
		return SeveritySelectColumnizer.getColumn(getSeverityAt(r), c);
	}

	/**
	 * @see SortingListTableModel#getRowObject(int)
	 */
	public Object getRowObject(int r)
	{
		return vec.elementAt(r);
	}

	/**
	 * @see SortingListTableModel#sortByColumn(int)
	 */
	public void sortByColumn(int c)
	{
		sortColumn = c;
		Collections.sort(vec,
			new SeverityColumnComparator(c));
	}
	
	/**
	 * @see SortingListTableModel#reSort()
	 */
	public void reSort()
	{
		if (sortColumn >= 0)
			sortByColumn(sortColumn);
	}
}
