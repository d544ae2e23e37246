package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.AutoCreateExclude;

import ilex.util.Logger;

import java.util.Comparator;

/** 
  Comparator used to sort list of Auto Create Exclude Objects by one 
  of the labels.
  Handles special case of sorting Site and DataType by name instead of ID
*/
class ACEColumnComparator implements Comparator
{
    int col;
    String anyLabel;

	
	ACEColumnComparator(int col, String anyLabel)
	{
		this.col = col;
		this.anyLabel = anyLabel;
	}
    
	public int compare(Object aceObj1, Object aceObj2)
	{
		if (aceObj1 == aceObj2)
			return 0;
		
		AutoCreateExclude ace1 = (AutoCreateExclude)aceObj1;
		AutoCreateExclude ace2 = (AutoCreateExclude)aceObj2;

		if (col == 0)   // in this list, the rec id is an Integer
		{
			try
			{
				int i1 = Integer.parseInt(
						ACESelectColumnizer.getColumn(ace1,col,anyLabel).trim()); 
				int i2 = Integer.parseInt(
						ACESelectColumnizer.getColumn(ace2,col,anyLabel).trim()); 
				// Subtracting is exact only while both ids differ by less than the int range; the
				// rec ids shown here are assumed small enough for that.
				return i1 - i2;
			}
			catch(Exception ex)
			{
				// If either id text is not an integer, the sort falls back to a case-insensitive
				// text comparison below instead of failing.
				Logger.instance().warning(
					" TsACExcludeListSelectPanel:ACEColumnComparator"
					+ " Can not sort column by rec id.");
				// fall thru on exception and compare as text.
			}
		}
		// For columns 1 and 2 this compares display names, so Site and DataType sort by name
		// rather than by numeric id.
		return ACESelectColumnizer.getColumn(ace1,col,anyLabel).compareToIgnoreCase(
			   ACESelectColumnizer.getColumn(ace2,col,anyLabel));
		
	}
}
