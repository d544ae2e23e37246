/*
 * Supplies a Swing table with one row per unit abbreviation read from the EngineeringUnit table,
 * each turned into a unit object by EngineeringUnit.getEngineeringUnit. The constructor takes the
 * four column headers from the bundle and loads at once. rebuild reloads the rows and then sorts
 * again by the last sort column, and that sort fires the table-changed event that repaints views.
 * Cell values and sort keys both come from column, so the sort order always matches what is
 * displayed.
 */
package com.pelrifen.analysis.tslist;

import decodes.db.Database;
import decodes.db.EngineeringUnit;
import decodes.gui.SortingListTableModel;

import ilex.util.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the engineering units stored in the database: abbreviation, name, family,
 * measures.
 */
@SuppressWarnings("serial")
class EUTableModel extends AbstractTableModel implements SortingListTableModel
{
	private String columnNames[];
	private ArrayList<EngineeringUnit> units = new ArrayList<EngineeringUnit>();
	/**
	 * Column last sorted by; it starts at 0, so the first load is ordered by abbreviation.
	 */
	private int sortColumn = 0;

	/**
	 * @param labelDescriptions the tsedit bundle (column headers)
	 */
	public EUTableModel(ResourceBundle labelDescriptions)
	{
		columnNames = new String[] {
			labelDescriptions.getString("EUTableModel.abbrColumn"),
			labelDescriptions.getString("EUTableModel.nameColumn"),
			labelDescriptions.getString("EUTableModel.familyColumn"),
			labelDescriptions.getString("EUTableModel.measuresColumn") };
		rebuild();
	}

	/**
	 * Reloads the units from the EngineeringUnit table.
	 */
	public void rebuild()
	{
		// Clearing first means a missing connection or an SQL error leaves an empty table rather
		// than stale rows.
		units.clear();
		Connection conn = Database.getDb().getConnection();
		if (conn != null)
		{
			try (PreparedStatement st = conn.prepareStatement(
					"SELECT unitAbbr FROM EngineeringUnit ORDER BY unitAbbr");
				ResultSet rs = st.executeQuery())
			{
				while (rs.next())
					units.add(EngineeringUnit.getEngineeringUnit(rs.getString(1)));
			}
			catch (SQLException ex)
			{
				Logger.instance().warning("EUTableModel: cannot list engineering units: " + ex);
			}
		}
		// Runs even when nothing was loaded, so listeners are notified in every case.
		sortByColumn(sortColumn);
	}

	/** @return the unit in row r */
	public EngineeringUnit getEUAt(int r)
	{
		return (EngineeringUnit)getRowObject(r);
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int c)
	{
		return columnNames[c];
	}

	public int getRowCount()
	{
		return units.size();
	}

	public Object getValueAt(int r, int c)
	{
		String v = column(units.get(r), c);
		// Null fields show as empty cells.
		return v == null ? "" : v;
	}

	private static String column(EngineeringUnit eu, int c)
	{
		switch (c)
		{
		case 0: return eu.getAbbr();
		case 1: return eu.getName();
		case 2: return eu.getFamily();
		// Every index past 2 falls through to measures; views pass only 0 to 3 because
		// getColumnCount is 4.
		default: return eu.getMeasures();
		}
	}

	public Object getRowObject(int r)
	{
		return units.get(r);
	}

	public void sortByColumn(final int c)
	{
		sortColumn = c;
		Collections.sort(units, new Comparator<EngineeringUnit>()
		{
			public int compare(EngineeringUnit a, EngineeringUnit b)
			{
				String x = column(a, c), y = column(b, c);
				// Nulls sort as empty strings, so units lacking that field come first; letter case
				// is ignored.
				return (x == null ? "" : x).compareToIgnoreCase(y == null ? "" : y);
			}
		});
		fireTableDataChanged();
	}
}
