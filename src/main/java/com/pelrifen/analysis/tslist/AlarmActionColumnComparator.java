package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.AlarmAction;

import ilex.util.Logger;

import java.util.Comparator;

/**
  Comparator used to sort list of Alarm Action Objects by one
  of the labels.
*/
class AlarmActionColumnComparator
    implements Comparator
{
    int col;

    AlarmActionColumnComparator(int col)
    {
        this.col = col;
    }

    public int compare(Object aa1, Object aa2)
    {
        if (aa1 == aa2)
        {
            return 0;
        }

        AlarmAction a1 = (AlarmAction)aa1;
        AlarmAction a2 = (AlarmAction)aa2;

        if (col == 0) // Action ID is an Integer
        {
            try
            {
                int i1 = Integer.parseInt(AlarmActionSelectColumnizer
                    .getColumn(a1, col).trim());
                int i2 = Integer.parseInt(AlarmActionSelectColumnizer
                    .getColumn(a2, col).trim());
                // The int difference is used as the comparison result; this holds only while the
                // id gap fits in an int.
                return i1 - i2;
            }
            catch(Exception ex)
            {
                // A non-numeric id in column 0 is logged on each comparison and then compared as
                // text.
                Logger.instance().warning(" ActionSelectTableModel" 
                    + ":AlarmActionColumnComparator Can not"
                    + " sort column by action id.");
                // fall thru on exception and compare as text.
            }
        }
        // Column 1 may return a null action name from the columnizer; a null name is compared
        // as empty text.
        String s1 = AlarmActionSelectColumnizer.getColumn(a1, col);
        String s2 = AlarmActionSelectColumnizer.getColumn(a2, col);
        return (s1 == null ? "" : s1).compareToIgnoreCase(s2 == null ? "" : s2);
    }
}
