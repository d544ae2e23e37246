package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.AlarmAction;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.SortingListTableModel;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class ActionsSelectTableModel
	extends AbstractTableModel
	implements SortingListTableModel
{
	private String module;
	/**
	 * This field is static and is shared with every instance, so the last constructor called sets
	 * the headers for all of them.
	 */
	private static String columnNames[];
	private TsAlarmsListSelectPanel panel;
	private Vector<AlarmAction> vec;
	private int sortColumn = -1;
	private TempestTsdb tsDb;
	private ArrayList<AlarmAction> aaList;


	//==========================================================================
	// constructor
	//==========================================================================
	public ActionsSelectTableModel(TsAlarmsListSelectPanel panel)
	{
		// Only this constructor sets panel; it stays null when the severity-panel constructor is
		// used.
		this.panel = panel;
		module = panel.module + ":ActionsSelectTableModel";

		columnNames    = new String [3];
		columnNames[0] = panel.idColumnLabel;
		columnNames[1] = panel.nameColumnLabel;
		columnNames[2] = panel.descriptionColumnLabel;

		tsDb = TsDbEditorFrame.getTsDb();

		getAlarmActionList();

	}

	public ActionsSelectTableModel(TsAlarmSeverityPanel panel)
	{
		module = panel.module + ":ActionsSelectTableModel";

		columnNames    = new String [3];
		columnNames[0] = panel.tableIdStr;
		columnNames[1] = panel.tableNameStr;
		columnNames[2] = panel.tableDescriptionStr;

		tsDb = TsDbEditorFrame.getTsDb();
		vec = null;
		aaList = new ArrayList<AlarmAction>();
        // The severity-panel form starts empty and reads nothing from the database; its rows come
        // from setAlarmActionListFromSeverity.
        vec = new Vector<AlarmAction>(aaList);
	}

	/**
	 * Gets the list of Alarm Actions from the database currently being serviced,
	 * stores it in the vector and sorts it by the first column.
	 */
	public void getAlarmActionList() 
	{
		vec = null;
		aaList = getAlarmActionListFromDb();
		vec = new Vector<AlarmAction>(aaList);
		sortByColumn(0);
	}



	/**
	 * Gets the list of Alarm Actions currently defined in the database.
	 */
	public ArrayList<AlarmAction> getAlarmActionListFromDb()
	{
		ArrayList<AlarmAction> aaList = new ArrayList<AlarmAction>();
		if (tsDb != null)
		{
			try
			{
				// A null result is returned as it is, and the Vector copy in the callers then
				// throws.
				aaList = tsDb.getAlarmActionList();
			}
			catch (DbIoException ex)
			{
				Logger.instance().failure(module
					+ " Can not get the Alarm Action List "
					+ ex.getMessage());
				TsDbEditorFrame.instance().showError(ex.toString());
			}
		}
		else
		{
			Logger.instance().failure(module + " The TsDb obj is null.");
		}
		return aaList;
	}

	/**
	 * Replaces every row with the given actions and sorts them by id before notifying the table.
	 */
	public void setAlarmActionListFromSeverity(ArrayList<AlarmAction> aaL)
	{
		vec.clear();
		vec.addAll(aaL);
		sortByColumn(0);
		fireTableDataChanged();
	}
	
	/**
	 * @return Arraylist with all the alarm actions defined in the list
	 */
	public ArrayList<AlarmAction> getAllAlarmActionInList()
	{
		ArrayList<AlarmAction> aaL = new ArrayList<AlarmAction>();
		// The copy is a new list, so callers can change it without touching the table rows.
		for(Iterator it = vec.iterator(); it.hasNext();)
		{
			AlarmAction aa = (AlarmAction)it.next();
			aaL.add(aa);
		}
		
		return aaL;
	}
	
	/**
	 * Checks if the alarm action name exists in the list.
	 * If so return true, else false.
	 */
	public boolean aaExistsInList(String name)
	{
		if (name != null)
		{
			// Both names are trimmed and compared without regard to case, so " Foo" matches "foo".
			// A null name never matches.
			name = name.trim();
			for(AlarmAction aa : vec)
			{
				String nameInList = aa.getActionName();
				if (nameInList != null)
					nameInList = nameInList.trim();

				if (name.equalsIgnoreCase(nameInList))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Takes the new alarm action passed and modifies the old
	 * alarm action in the list.
	 */
	public void modifyAlarmActionList(AlarmAction oldaa, AlarmAction newaa)
	{
		// The old action is found by equals; if it is absent, the new action is appended instead
		// of being dropped.
		int aaIndex = vec.indexOf(oldaa);
		if (aaIndex != -1)
		{
			vec.set(aaIndex, newaa);
		}
		else
		{
			vec.add(newaa);
		}
		fireTableDataChanged();
	}
	
	/**
	 * Rereads the list from the database and resets.
	 */
	public void refresh()
	{
        aaList = getAlarmActionListFromDb();
        vec.clear();
        vec.addAll(aaList);
		reSort();
		fireTableDataChanged();
	}

	/**
	 * Add a new AlarmAction
	 */
	public void addAlarmAction(AlarmAction aaToAdd)
	{
		// Check if it exists in the list, if not, then add.
		for(Iterator it = vec.iterator(); it.hasNext();)
		{
			AlarmAction aa = (AlarmAction)it.next();
			// Actions with the same action id are treated as the same entry, so it is replaced in
			// place of adding a duplicate.
			if (aaToAdd.getActionId() == aa.getActionId())
			{
				it.remove();
				break;
			}
		}
		vec.add(aaToAdd);
		fireTableDataChanged();
	}

	public void deleteAlarmActionAt(int index)
	{
		AlarmAction aa = vec.elementAt(index);
		deleteAlarmAction(aa);

	}

	public void deleteAlarmAction(AlarmAction aaObj)
	{
		int aaIndex = vec.indexOf(aaObj);
		if (aaIndex != -1)
			vec.remove(aaIndex);
		fireTableDataChanged();
	}

	/**
	 * @param r - index of the selected row in the table
	 * Gets the Alarm Action selected to be displayed.
	 */
	public AlarmAction getAlarmActionAt(int r)
	{
		return (AlarmAction)getRowObject(r);
	}

	//======================================================================
	//   Methods for SortingListTableModel interface
	//======================================================================
	/**
	  @return the number of columns in this model
	*/
	public int getColumnCount()
	{
		return columnNames.length;
	}

	/**
	  @param col 0 relative "column" to return
	  @return Name of the named column.
	*/
	@Override
	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	@Override
	public boolean isCellEditable(int r,int c)
	{
		return false;
	}

	/**
	  @return number of rows in this table model.
	*/
	public int getRowCount()
	{
		return vec.size();
	}

	/**
	  Returns the data value at row r and column c.
	  @param r the 0 relative row
	  @param c the 0 relative column
	  @return data to display. (All data is rendered as a string!)
	*/
	public Object getValueAt(int r, int c)
	{
		return AlarmActionSelectColumnizer.getColumn(getAlarmActionAt(r),c);
	}

	public Object getRowObject(int r)
	{
		return vec.elementAt(r);
	}

	public void sortByColumn(int c)
	{
		sortColumn = c;
		// Sorting makes no change event, so callers that sort must still fire one.
		Collections.sort(vec, new AlarmActionColumnComparator(c));
	}

	public void reSort()
	{
		if (sortColumn >= 0) sortByColumn(sortColumn);
	}
	
	
}
