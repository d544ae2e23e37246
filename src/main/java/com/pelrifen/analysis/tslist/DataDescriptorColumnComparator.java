/*
 * Orders DataDescriptor rows for one table column using the text DataDescriptorSelectColumnizer
 * produces: column 0 numerically by data id, the other columns case-insensitively.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import ilex.util.Logger;

import java.util.Comparator;

class DataDescriptorColumnComparator implements Comparator
{
    int col;

    DataDescriptorColumnComparator(int col)
    {
        this.col = col;
    }

    public int compare(Object dd1, Object dd2)
    {
        if (dd1 == dd2)
            return 0;

        DataDescriptor d1 = (DataDescriptor)dd1;
        DataDescriptor d2 = (DataDescriptor)dd2;

        if (col == 0) // data_id is an Integer
        {
            try
            {
                int i1 = Integer.parseInt(DataDescriptorSelectColumnizer.getColumn(d1,col).trim());
                int i2 = Integer.parseInt(DataDescriptorSelectColumnizer.getColumn(d2,col).trim());
                // Subtraction gives the sign of the difference; for example, ids 7 and 12 give -5.
                return i1 - i2;
            }
            catch(Exception ex)
            {
                // If parsing fails, a warning is logged and the text comparison below is used, so
                // the ids then sort as strings.
                Logger.instance().warning(
                    " TsListSelectPanel:DataDescriptorColumnComparator Can not sort column by data id.");
                // fall thru on exception and compare as text.
            }
        }
        return DataDescriptorSelectColumnizer.getColumn(d1,col).compareToIgnoreCase(
            DataDescriptorSelectColumnizer.getColumn(d2,col));
    }
}
