package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.Severity;

/**
 * Call getColumn to convert a row object (a Severity) into a string
 * for display in the Severities List Table.
 */
class SeveritySelectColumnizer
{
	static String getColumn(Severity s, int c)
	{
		switch(c)
		{
		case 0:
			// The id becomes text so the comparator can parse it back for a numeric sort.
			if (s != null)
				return "" + s.getSeverityId();
			else return "";
    	case 1:
			 if (s != null)
				return s.getSeverityName();
			else return "";
    	case 2:
		  	 if (s != null)
		  		return (s.getDescription() == null) ? "" : 
			  			getFirstLine(s.getDescription());
			else return "";
    	}
    	return "";
	}

	/**
	 * Cuts at the first CR, LF or period after position 0, capped at 60 characters; "Low. Minor
	 * issue" gives "Low".
	 */
	private static String getFirstLine(String tmp)
	{
		if (tmp == null) return "";
		int len = tmp.length();
		int ci = len;
		if (ci > 60) ci = 60;
		int i = tmp.indexOf('\r');
		// i > 0 ignores a break at position 0, so text starting with a newline is not cut to
		// empty.
		if (i > 0 && i < ci)
			ci = i;
		i = tmp.indexOf('\n');
		if (i > 0 && i < ci)
			ci = i;
		i = tmp.indexOf('.');
		if (i > 0 && i < ci)
			ci = i;
		return (ci < len) ? tmp.substring(0, ci) : tmp;
	}
}
