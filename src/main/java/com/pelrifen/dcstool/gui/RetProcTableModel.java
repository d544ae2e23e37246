package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.exec.RetProcStatus;
import com.pelrifen.dcstool.exec.RetProcStatusList;

import decodes.gui.SortingListTableModel;

import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/** 
This class implements a Table Model which is an observer of the list of
retrieval processes being run.
It displays the status and supports sorting.
*/
public class RetProcTableModel 
	extends AbstractTableModel 
	implements SortingListTableModel, Observer
{
	private static ResourceBundle labels = null;
	private RetProcMCFrame parent;
	private static String columnNames[];

	/** Relative column widths */
	public static final int[] columnWidths = {16,7,9,12,13,13,12,15};

	private Vector myVector;
	private int sortColumn;
	private long myLastUpdate;

	public RetProcTableModel(RetProcMCFrame parent)
	{
		labels = RetProcMC.getLabels();
		columnNames = new String[8];
		columnNames[0] = labels.getString("RetProcTableModel.processNameColumn");
		columnNames[1] = labels.getString("RetProcTableModel.enabledColumn");
		columnNames[2] = labels.getString("RetProcTableModel.statusColumn");
		columnNames[3] = labels.getString("RetProcTableModel.lastRetrievalColumn");
		columnNames[4] = labels.getString("RetProcTableModel.msgsErrsRunColumn");
		columnNames[5] = labels.getString("RetProcTableModel.msgsErrsTodayColumn");
		columnNames[6] = labels.getString("RetProcTableModel.nextRunColumn");
		columnNames[7] = labels.getString("RetProcTableModel.lastSvrUsedColumn");
		this.parent = parent;
		sortColumn = 0;
		myLastUpdate = 0L;

		// Make yourself an observer, fill from the list.
		RetProcStatusList rpsl = RetProcStatusList.instance();
		rpsl.addObserver(this);
		// The initial fill runs before monitoring starts, so the table has rows before the first
		// notification arrives.
		update(null,null);
		rpsl.startMonitor();
	}


	/* Return the number of columns */
	public int getColumnCount() 
	{
		return columnNames.length;
	}

	public void update(Observable rpslo, Object arg)
	{
		RetProcStatusList rpsl = RetProcStatusList.instance();
		Vector newVec = null;
		switch(sortColumn)
		{
		case 0: newVec = rpsl.getSortedByName(); break;
		// The enabled column has no sort of its own and falls back to sorting by name.
		case 1: newVec = rpsl.getSortedByName(); break;
		case 2: newVec = rpsl.getSortedByStatus(); break;
		case 3: newVec = rpsl.getSortedByLastRetrieval(); break;
		case 4: newVec = rpsl.getSortedByMsgsThisRun(); break;
		case 5: newVec = rpsl.getSortedByMsgsToday(); break;
		case 6: newVec = rpsl.getSortedByNextRun(); break;
		case 7: newVec = rpsl.getSortedByDataSource(); break;
		}
		parent.updateTime();

		long now = System.currentTimeMillis();
		// Redrawing is skipped only when the list has the same objects in the same order and none
		// was modified since the last refresh; a different size always refreshes.
		if (myVector != null && newVec != null && 
				myVector.size() == newVec.size())
		{
			// See if anything has changed.
			int i = 0;
			for(i=0; i<myVector.size(); i++)
			{
				RetProcStatus rps = (RetProcStatus)newVec.elementAt(i);
				if (myVector.elementAt(i) != rps ||
					 myLastUpdate < rps.getLastModified())
					break;
			}
			// If nothing has changed, just return.
			if (i == myVector.size())
				return;
		}
		
		myVector = newVec;
		fireTableDataChanged();
		// The time is taken before the refresh, so a change made during the refresh is seen next
		// time.
		myLastUpdate = now;
	}

	public Object getRowObject(int row)
	{
		// A row past the end gives null, which callers treat as no selection.
		if (row >= myVector.size())
			return null;
		return (RetProcStatus)myVector.elementAt(row);
	}

	/* Return the number of rows */
	public int getRowCount() 
	{ 
		return myVector.size(); 
	}

	/* Return the column name */
	public String getColumnName(int col) 
	{ 
		return columnNames[col]; 
	}

	/////////////////// SortingListTableModel Interface //////////////////////
	// Return true if the column is editable.
	public boolean isCellEditable(int r,int c) 
	{ 
		return false; 
	}

	/**
	  Get Value for table cell.
	  @param r the row.
	  @param c the column.
	  @return value for the table cell specified.
	*/
	public Object getValueAt(int r,int c) 
	{ 
		return RetProcStatusColumnizer.getColumn((RetProcStatus)getRowObject(r), c);
	}

	/**
	  Sort model by the specified column.
	  @param c the column number to sort by.
	*/
	public void sortByColumn(int c) 
	{ 
		sortColumn = c;
		update(null, null);
	}
	/**
	  Re-sort the model by the current column.
	*/
	public void reSort()
	{
		sortByColumn(sortColumn);
	}
}
