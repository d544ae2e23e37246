package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.AutoCreateExclude;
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
  ListModel for the list of auto create excludes in the select panel.
*/
public class ACESelectTableModel
	extends AbstractTableModel
	implements SortingListTableModel
{
	private String module;
	/**
	 * This field is static, so every new model overwrites the column headers shared by all
	 * instances.
	 */
	private static String columnNames[];
	private Vector<AutoCreateExclude> vec;
	private int sortColumn = -1;
	private TempestTsdb tsDb;
	private ArrayList<AutoCreateExclude> aceList;
	private String ANY = "<any>";

	//==========================================================================
	// constructor
	//========================================================================== 
	public ACESelectTableModel(TsACEListSelectPanel panel) 
	{
		module = panel.module + ":AutoCreateExcludeSelectTableModel";
		columnNames    = new String [3];
		columnNames[0] = panel.idColumnLabel;
		columnNames[1] = panel.siteNameColumnLabel;
		columnNames[2] = panel.dataTypeNameColumnLabel;
		
		// This replaces the default "<any>" text, so the same label is used for display and for
		// sorting.
		ANY = panel.anyLabel;

		tsDb = TsDbEditorFrame.getTsDb();
		
		// Loads the list and sorts it by id once, so the table is filled as soon as the model is
		// built.
		getTsACEList();
	}
	
	/**
	* Gets the list of Auto Create Excludes from the database
	* currently being serviced, stores it in the vector 
	* and sorts it by the first column. 
	*/
	public void getTsACEList()
	{
		vec = null;
		aceList = getTsACEListFromDb();
        // If the database returned null, this copy throws a NullPointerException.
        vec = new Vector<AutoCreateExclude>(aceList);
		sortByColumn(0);	
	}

	
	/**
	* Gets the list of Auto Create Excludes currently
	* defined in the database.
	*/
	public ArrayList<AutoCreateExclude> getTsACEListFromDb()
	{
		ArrayList<AutoCreateExclude> aceList = new ArrayList<AutoCreateExclude>();
		if (tsDb != null)
		{
			try 
			{
				// The database result replaces the empty default list, so a null return escapes to
				// the caller and only the warning below is given.
				aceList = tsDb.getAutoCreateExcludeList();
				if (aceList == null)
				{
					Logger.instance().warning(module + " The Auto Create Exclude List is null.");
					// When the call fails or there is no database, an empty list is returned so
					// the table simply shows no rows.
					TsDbEditorFrame.instance().showError("The Auto Create Exclude List is empty.");
				}
			}
			catch (DbIoException ex)
			{
				Logger.instance().failure(module
						+ " Can not get the Auto Create Exclude List "
						+ ex.getMessage());
				TsDbEditorFrame.instance().showError(ex.toString());
			}
		}
		else
		{
			Logger.instance().failure(module + " The TsDb obj is null.");
		}
		return aceList;
	}
	
	/**
	 * This matches on the raw site and data type ids, not on the labels shown in the table.
	 */
	public boolean aceExistsInList(int siteId, int dataTypeId)
	{
		for(AutoCreateExclude ace : vec)
		{
			if (ace.getSiteId() == siteId && ace.getDataTypeId() == dataTypeId)
				return true;
		}
		return false;
	}
	
	/**
	 * Rereads the list from the database and resets.
	 */
	public void refresh()
	{
        aceList = getTsACEListFromDb();
        vec.clear();
        vec.addAll(aceList);
		// The rows are sorted again only if a sort column has been set; the event is fired after
		// sorting so the view sees the final order.
		reSort();
		fireTableDataChanged();
	}
	
	/**
	 * Add a new AutoCreateExclude
	 */
	public void addTsACE(AutoCreateExclude tsACEToAdd)
	{
		// check if it exists in the list, if not, then add.
		for(Iterator it = vec.iterator(); it.hasNext();)
		{
			AutoCreateExclude ace = (AutoCreateExclude)it.next();

			// An entry with the same rec id is replaced rather than duplicated. The new row is
			// appended unsorted until the next sort.
			if (tsACEToAdd.getRecId() == ace.getRecId())
			{
				it.remove();
				break;
			}
		}
		vec.add(tsACEToAdd);
		fireTableDataChanged();
	}
	
	void deleteAutoCreateExcludeAt(int index)
	{
		AutoCreateExclude ace = vec.elementAt(index);
		deleteAutoCreateExclude(ace);
	}
	
	void deleteAutoCreateExclude(AutoCreateExclude aceObj)
	{
		// indexOf relies on equals, so an object that is not in the list leaves the rows
		// unchanged, yet a change event is still fired.
		int aceIndex = vec.indexOf(aceObj);
		if (aceIndex != -1)
			vec.remove(aceIndex);
		fireTableDataChanged();
	}
	
	public AutoCreateExclude getAutoCreateExcludeAt(int r)
	{
		return (AutoCreateExclude)getRowObject(r);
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
		return ACESelectColumnizer.getColumn(getAutoCreateExcludeAt(r),c, ANY);
	}
	
	public Object getRowObject(int r)
	{
		return vec.elementAt(r);
	}

	public void sortByColumn(int c)
	{
		sortColumn = c;
		// The sort column is stored first so that a later reSort can repeat this order.
		Collections.sort(vec, new ACEColumnComparator(c, ANY));
	}

	public void reSort()
	{
		if (sortColumn >= 0) sortByColumn(sortColumn);
	}

}
