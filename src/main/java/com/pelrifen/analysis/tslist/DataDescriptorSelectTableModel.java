package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.SortingListTableModel;
import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;

import ilex.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for Data Descriptor List.
 */
class DataDescriptorSelectTableModel extends AbstractTableModel
	implements SortingListTableModel
{
	private String module;
	/**
	 * Static, so each constructor overwrites the headers for every instance; the most recently
	 * built model sets the column count for all.
	 */
	private static String columnNames[];
	private TsListSelectPanel panel;
	private Vector<DataDescriptor> vec;
	private int sortColumn=-1;
	private TempestTsdb tsDb;
	private ArrayList<DataDescriptor> dds;
	
	/**
	 * Constructor
	 * @param panel The reference to TsListSelectPanel
	 * @param tsDbIn TsDb
	 */
	public DataDescriptorSelectTableModel(TsListSelectPanel panel, TempestTsdb tsDbIn)
	{
		this.panel = panel;
		module = panel.module + ":DataDescriptorSelectTableModel";
		// Five columns, in the order the columnizer numbers them: data id, site, name, interval,
		// description.
		columnNames = new String[5];
		columnNames[0] = panel.dataIdColumnLabel;
		columnNames[1] = panel.siteColumnLabel;
		columnNames[2] = panel.nameColumnLabel;
		columnNames[3] = panel.intervalColumnLabel;
		columnNames[4] = panel.descriptionColumnLabel;
		tsDb = tsDbIn;
		// Loads from the database and sorts by data id before the model is handed to any table, so
		// no change event is fired here.
		getTsList();
	}
	
	
	/**
	 * Constructor without the description column; starts with an empty list.
	 * @param panel The reference to TsListSelectPanel
	 * @param tsDbIn TsDb
	 */
	public DataDescriptorSelectTableModel(TsListSelectPanel panel, TempestTsdb tsDbIn, boolean noDescription)
	{
		this.panel = panel;
		module = panel.module + ":DataDescriptorSelectTableModel";
		// Only four headers, so getColumnCount hides the description column; this model starts
		// empty and is filled later from a group.
		columnNames = new String[4];
		columnNames[0] = panel.dataIdColumnLabel;
		columnNames[1] = panel.siteColumnLabel;
		columnNames[2] = panel.nameColumnLabel;
		columnNames[3] = panel.intervalColumnLabel;
		tsDb = tsDbIn;
		vec = null;
		dds = new ArrayList<DataDescriptor>();
		vec = new Vector<DataDescriptor>(dds);
	}
	
	
	/** 
	 * Get the list of data descriptors from the database and
	 * sort this list by column (DataId).
	 */
	public void getTsList()
	{
		vec = null;
		dds = getTsListFromDb();
		vec = new Vector<DataDescriptor>(dds);
		// Sets sortColumn to 0, so a later reSort keeps the data id order.
		sortByColumn(0);
	}
	
	/** 
	 * Get the list of data descriptors from the database.
	 */
	public ArrayList<DataDescriptor> getTsListFromDb()
	{
		ArrayList<DataDescriptor> dds = new ArrayList<DataDescriptor>();
		if (tsDb != null)
		{
			try
			{
				// The listing replaces the empty list made above, so a null result comes back as
				// null and the caller's Vector copy of it will fail.
				dds = tsDb.listDataDescriptors();
				if (dds != null)
				{
					for(DataDescriptor dd : dds)
					{
						if (dd != null)
						{
							try
							{
								// A bad site id is logged and skipped; the descriptor keeps
								// whatever site it had and still gets its data type set.
								dd.setSite(tsDb.getSiteById(dd.getSiteId()));
							} 
							catch (NoSuchObjectException ex)
							{
								Logger.instance().warning(module + 
									" The Data Descriptor contains an " +
									"invalid Site id = " + dd.getSiteId() + 
									" : " +  ex.getMessage());
							}
							dd.setDataType(
									tsDb.getDataTypeById(dd.getDataTypeId()));
						}
					}
				}
				else
				{
					Logger.instance().warning(module + 
						" The Data Descriptor List is null.");
					// Shown when the listing returned null, not when it returned an empty list.
					TsDbEditorFrame.instance().showError(
							"The Data Descriptor List is empty.");
				}
			} catch (DbIoException ex)
			{
				Logger.instance().failure(module + 
					" Can not get the Data Descriptor List " + ex.getMessage());
				TsDbEditorFrame.instance().showError(ex.toString());
			}
		}
		else
			Logger.instance().failure(module + " The TsDb obj is null.");
		return dds;
	}
	
	/** 
	 * Fill the data desscriptor list from timeseries group
	 */
	public void setDataDescriptorListFromTsGroup(ArrayList<DataDescriptor> ddsIn)
	{
		// Clears the rows before resolving sites, so the table is empty if a lookup throws an
		// unchecked exception.
		vec.clear();
		for(DataDescriptor dd : ddsIn)
		{
			if (dd != null)
			{
				try
				{
					// Unlike getTsListFromDb, a site read error here is only logged, and the
					// descriptor is still added.
					dd.setSite(tsDb.getSiteById(dd.getSiteId()));
				} 
				catch (NoSuchObjectException ex)
				{
					Logger.instance().warning(module + 
						" The Data Descriptor contains an " +
						"invalid Site id = " + dd.getSiteId() + 
						" : " +  ex.getMessage());
				} catch (DbIoException ex)
				{
					Logger.instance().warning(module + 
							" The Data Descriptor cannot read " +
							"Site id = " + dd.getSiteId() + 
							" : " +  ex.getMessage());
				}
			}
		}
		// Null entries in ddsIn are not resolved but are still added as rows.
		vec.addAll(ddsIn);
		sortByColumn(0);
		fireTableDataChanged();
	}
	
	/**
	 * Get all data descriptors from the data descriptor list
	 * @return The list of all data descriptors.
	 */
	public ArrayList<DataDescriptor> getAllDataDescriptorsInList()
	{
		ArrayList<DataDescriptor> dds = new ArrayList<DataDescriptor>();
		Iterator it = vec.iterator();
		while(it.hasNext())
		{
			DataDescriptor dd = (DataDescriptor) it.next();
			dds.add(dd);
		}
		return dds;
	}
	
	/**
	 * Check whether the dd with the site name and parameter name
	 * already exists in the Data Descriptors List.
	 * @param siteNameIn The site name to verify.
	 * @param paramNameIn The parameter name to verify
	 * @return True if exists.
	 */
	public boolean ddExistsInList(String siteNameIn, String paramNameIn)
	{
		if ((siteNameIn == null) || (paramNameIn == null))
			return false;
		siteNameIn = siteNameIn.trim();
		paramNameIn = paramNameIn.trim();
		Iterator it = vec.iterator();
		while(it.hasNext())
		{
			DataDescriptor dd = (DataDescriptor) it.next();
			String siteName = "";
			if (dd.getSite() != null)
				siteName = dd.getSite().getDisplayName();
			// A null site name becomes "" and a null parameter name stays null; equalsIgnoreCase
			// on null is false, so such rows never match.
			String paramName = dd.getTsName();
			if (siteName != null) siteName = siteName.trim();
			if (paramName != null) paramName = paramName.trim();
			if (siteNameIn.equalsIgnoreCase(siteName) &&
				paramNameIn.equalsIgnoreCase(paramName))
					return true;
		}
		return false;
	}
	
	/**
	 * Check whether the dd with SiteId, DataTypeId, Interval, Statistics
	 * already exists in the Data Descriptors List.
	 * @param siteId The site Id to verify.
	 * @param dataTypeId The data type Id to verify
	 * @param intervalCode The interval code to verify
	 * @param statisticsCode The statistics code to verify
	 * @return True if exists.
	 */
	public boolean verifyConstraints(int siteId, int dataTypeId, 
		String intervalCode, String statisticsCode)
	{
		Iterator it = vec.iterator();
		while(it.hasNext())
		{
			DataDescriptor dd = (DataDescriptor) it.next();
			// Interval and statistics codes are compared ignoring case; a null code on a listed
			// descriptor throws here.
			if ((dd.getSiteId() == siteId) &&
				(dd.getDataTypeId() == dataTypeId) &&
				(dd.getIntervalCode().equalsIgnoreCase(intervalCode))&&
				(dd.getStatisticsCode().equalsIgnoreCase(statisticsCode)))
					return true;
		}
		return false;
	}
	
	/** 
	 * Modify the Data Descriptor List Table.
	 * If exists old data descriptor (olddd) in the list, 
	 * replace it with new (newdd). Else add new dd.
	 */
	public void modifyDataDescriptorList(DataDescriptor olddd, DataDescriptor newdd)
	{
		// indexOf uses DataDescriptor.equals, so the match depends on how that class defines
		// equality.
		int ddIndex = vec.indexOf(olddd);
		if (ddIndex != -1)
		{
			vec.set(ddIndex, newdd);
		}
		else vec.add(newdd);
		// Neither branch re-sorts, so an added row stays at the end until the next sort.
		fireTableDataChanged();
	}
	
	/**
	 * Refresh the data descriptor list.
	 */
	public void refresh()
	{
		dds = getTsListFromDb();
		vec.clear();
		vec.addAll(dds);
		// Keeps the column the user last sorted by; before any sort this leaves database order.
		reSort();
		fireTableDataChanged();
	}

	/**
	 * Add a single dd to the list, replacing any dd with the same data id.
	 * @param tsDdToAdd dd to add
	 */
	public void addTsDd(DataDescriptor tsDdToAdd)
	{
		Iterator it = vec.iterator();
		while(it.hasNext())
		{
			DataDescriptor dd = (DataDescriptor) it.next();
			// Only the first descriptor with the same data id is removed; the new one is added at
			// the end without sorting.
			if (tsDdToAdd.getDataId() == dd.getDataId())
			{
				it.remove();
				break;
			}
		}
		vec.add(tsDdToAdd);
		fireTableDataChanged();
	}

	/**
	 * Delete row with specified index
	 * @param index
	 */
	public void deleteDataDescriptorAt(int index)
	{
		// The index is a model row, so any view sorting or filtering must be converted first; an
		// index out of range throws.
		DataDescriptor dd = vec.elementAt(index);
		deleteDataDescriptor(dd);
	}

	/**
	 * Delete desired data descriptor (selected in the list)
	 * @param ddObj data descriptor to delete
	 */
	public void deleteDataDescriptor(DataDescriptor ddObj)
	{
		int ddIndex = vec.indexOf(ddObj);
		if (ddIndex != -1)
			vec.remove(ddIndex);
		fireTableDataChanged();
	}
	
	/**
	* Get data descriptor at the row.
	* @param r row index of the list
	*/
	public DataDescriptor getDataDescriptorAt(int r)
	{
		return (DataDescriptor)getRowObject(r);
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
		// The column number must follow the columnizer's numbering, which matches the header order
		// set in the constructor.
		return DataDescriptorSelectColumnizer.getColumn(getDataDescriptorAt(r), c);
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
		// Sorts vec in place without firing an event; callers that change the display fire
		// fireTableDataChanged themselves.
		Collections.sort(vec,
			new DataDescriptorColumnComparator(c));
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
