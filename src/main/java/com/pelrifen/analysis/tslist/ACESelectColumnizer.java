/*
 * Maps an AutoCreateExclude and a column index to display text, used both for the table cells and
 * for sorting; a null entry or an unknown column yields empty text.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.AutoCreateExclude;

class ACESelectColumnizer 
{
	static String getColumn( AutoCreateExclude ace, int c, String anyLabel)
	{
		switch(c)
		{
		case 0:
			return ace != null ? ("" + ace.getRecId()) : "";
		case 1:	
		{
			if (ace == null)
				return "";
			
			String siteName = null;
			if (ace.getSite() != null)
				siteName = ace.getSite().getDisplayName();
			// A missing site or display name shows the caller's any-label instead.
			return siteName == null ? anyLabel : siteName;
		}
		case 2: 
		{
			if (ace == null)
				return "";
			
			String dataTypeName = null;
			if (ace.getDataType() != null)
				dataTypeName = ace.getDataType().getCode();
            return dataTypeName == null ? anyLabel : dataTypeName;
		}
		default: return "";
		
		}
	}
}
