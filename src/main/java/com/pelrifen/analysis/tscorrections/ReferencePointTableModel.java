/*
 * Keeps the reference series as an ordered Vector of DataDescriptors behind a read-only,
 * one-column Swing table model. Each row shows the site display name and the series name joined by
 * a hyphen. Every add or delete calls fireTableDataChanged so the attached JTable redraws.
 */
package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class ReferencePointTableModel
	extends AbstractTableModel
{
	/**
	 * Static, so all instances share it; each constructor sets it to the same single empty name.
	 */
	private static String[] 		columnNames;
	private Vector<DataDescriptor>	vec;

	public ReferencePointTableModel()
	{
		columnNames = new String[1];
		columnNames[0] = "";
		ArrayList<DataDescriptor> dds = new ArrayList<DataDescriptor>();
		vec = new Vector<DataDescriptor>( dds );
	}

	/**
	 * Builds and returns a new list, so callers can change it without touching the table's rows.
	 */
	public ArrayList<DataDescriptor> getAllDataDescriptorsInList()
	{
		ArrayList<DataDescriptor>	dds 	= new ArrayList<DataDescriptor>();
		Iterator<DataDescriptor>  	it 		= vec.iterator();
		while( it.hasNext() )
		{
			DataDescriptor dd = it.next();
			dds.add( dd );
		}
		return dds;
	}
	/**
	 * Add a TimeSeriesDb data descriptor. If one with the same data id already exists in the table
	 * then it is first removed and the new one is added at the end.
	 * @param tsDdToAdd the data descriptor to add
	 */
	public void addTsDd( DataDescriptor tsDdToAdd )
	{
		Iterator<DataDescriptor> it = vec.iterator();
		while( it.hasNext() )
		{
			DataDescriptor dd = it.next();
			if( tsDdToAdd.getDataId() == dd.getDataId() )
			{
				it.remove();
				break;
			}
		}
		vec.add( tsDdToAdd );
		fireTableDataChanged();
	}

	void deleteDataDescriptorAt( int index )
	{
		DataDescriptor dd = vec.elementAt( index );
		deleteDataDescriptor( dd );
	}

	/**
	 * Finds the entry with Vector.indexOf, so matching uses DataDescriptor.equals, not the data
	 * id. If nothing matches, nothing is removed, but listeners are still notified.
	 */
	void deleteDataDescriptor( DataDescriptor ddObj )
	{
		int ddIndex = vec.indexOf( ddObj );
		if( ddIndex != -1 )
		{
			vec.remove( ddIndex );
		}
		fireTableDataChanged();
	}

	public DataDescriptor getDataDescriptorAt( int r )
	{
		return ( DataDescriptor ) getRowObject( r );
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public String getColumnName( int col )
	{
		return columnNames[col];
	}

	@Override
	public boolean isCellEditable( int r, int c )
	{
		return false;
	}

	public int getRowCount()
	{
		return vec.size();
	}

	/**
	 * The column index is ignored because there is only one column. An out-of-range row throws
	 * from Vector.elementAt.
	 */
	public Object getValueAt( int r, int c )
	{
		DataDescriptor dd = getDataDescriptorAt( r );
		String name = dd.getSite().getDisplayName() + "-" + dd.getTsName();
		return name;
	}

	public Object getRowObject( int r )
	{
		return vec.elementAt( r );
	}


}
