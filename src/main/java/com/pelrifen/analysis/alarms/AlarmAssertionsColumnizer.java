package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.db.Site;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns one AlarmAssertion into the text of a table cell chosen by column index 0 to 6: data id,
 * site name, time-series name, assert time, end time, severity and limit codes. A null assertion,
 * a null checked value or an unknown index gives an empty string.
 */
class AlarmAssertionsColumnizer
{
	static String getColumn(AlarmAssertion aa, int c, SimpleDateFormat dateFormat, TempestTsdb tsdb)
	{
		switch (c)
		{
			case 0:
				if (aa != null)
					return "" + aa.getDataId();
				else
					return "";
			case 1:
				if (aa != null)
				{
					String siteName = "";
					DataDescriptor dd = aa.getDataDescriptor();
					if (dd != null)
					{
						// The Site comes from the DataDescriptor; if either is null, the cell is
						// empty.
						Site s = dd.getSite();
						if (s != null)
						{
							siteName = s.getDisplayName();
						}
					}
					return siteName;
				}
				else
					return "";
			case 2:
				if (aa != null)
				{	
					String tsName = "";
					DataDescriptor dd = aa.getDataDescriptor();
					if (dd != null)
					{
						tsName = dd.getTsName();
					}
					return tsName == null ? "" : tsName;
				}
				else
					return "";
				
			case 3:
				if (aa != null)
				{
					// Dates use the caller's SimpleDateFormat, which is needed only for columns 3
					// and 4 when the time is set.
					Date aTime = aa.getAssertTime();
					if (aTime == null)
						return "";
					else
						return dateFormat.format(aTime);
				}
				else
					return "";
				
			case 4:
				if (aa != null)
				{
					Date eTime = aa.getEndTime();
					if (eTime == null)
						return "";
					else
						return dateFormat.format(eTime);
				}
				else
					return "";
				
			case 5:
				if (aa != null)
				{
					return aa.getDisplaySeverity() == null ? "" : aa.getDisplaySeverity();
				}
				else
					return "";
				
			case 6:
				if (aa != null)
				{
					// Only this column uses tsdb, so a null tsdb is tolerated for every other
					// index.
					return tsdb.flags2LimitCodes(aa.getFlagValue());
				}
				else
					return "";
			default: return "";
		}
	}
}
