package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.Severity;

import ilex.util.Logger;

import java.util.Comparator;

/**
 * Comparator class for sorting severity list
 * by some column.
 */
class SeverityColumnComparator implements Comparator
{
    int col;

    /**
	 * Constructor
	 * @param col Column index
	 */
    SeverityColumnComparator(int col)
    {
        this.col = col;
    }

    /**
	 * Implementation of the compare method.
	 * Compare two severities 
	 * return <0 if ss1 < ss2, 0 if equal, or > 0 if ss1 > ss2.
	 * @param ss1, ss2 objects for the comparison
	 * @return >0, 0 or <0
	 */
    public int compare(Object ss1, Object ss2)
    {
        // The same object, or both null, gives 0 with no column lookup.
        if (ss1 == ss2) return 0;
        Severity s1 = (Severity) ss1;
        Severity s2 = (Severity) ss2;
		if (col == 0) //sort by severity id as Integer
		{
			try
			{
				int i1 = Integer.parseInt(SeveritySelectColumnizer.getColumn(s1, col).trim());
				int i2 = Integer.parseInt(SeveritySelectColumnizer.getColumn(s2, col).trim());
				// Subtraction is safe while ids stay far below half of Integer.MAX_VALUE; larger
				// ids could overflow and flip the order.
				return i1-i2;
			}
			catch(Exception ex)
			{
				// A non-numeric id logs a warning on every compare during the sort and falls back
				// to text order for that pair.
				Logger.instance().warning(
					" SeveritiesSelectTableModel:SeverityColumnComparator Can not sort column by severity id.");
				// falls through to sorting as String
			}
		}
        // Text order ignores case; a null severity name in column 1 throws here.
        return SeveritySelectColumnizer.getColumn(s1, col).compareToIgnoreCase(
		SeveritySelectColumnizer.getColumn(s2, col)); //sort as String
    }
}
