/*
 * Builds a report of hourly elevation and flow series for a selected group, with one column per
 * series. columnize resolves the group, keeps the hourly ELEV and FLOW descriptors and sorts them
 * by site with elevation first. It then fills each series over the requested range and passes it
 * to the inherited addColumn along with a map keyed by Date. convertData2Array turns that map into
 * the returned table.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TsGroup;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class OpgPlantGroupSatColumnizer extends TableColumnizer
{

	public OpgPlantGroupSatColumnizer()
	{
	}

	@Override
	public String[][] columnize(UserContext ctx, TsPlotParms parms)
		throws WebPageException
	{
		Date start = parms.getStartDate();
		Date end = parms.getStopDate();
		
		// The "group" property names the group, else fall back to the plant group.
		String s = ctx.getProperty("group");
		if (s == null)
		{
			s = ctx.getProperty("group:plant group");
			if (s == null)
				throw new WebPageException("OPG Plant Group Report requires group selection.");
		}
		TsGroup grp = ctx.getGroup(s);

		// Only hourly elevation and flow descriptors are kept; an empty result is rejected with
		// WebPageException.
		ArrayList<DataDescriptor> dds = new ArrayList<DataDescriptor>();
		
		for(DataDescriptor dd : grp.getDataDescriptorList())
		{
			DT dt = getDT(dd, ctx);
			System.out.println("DT for '" + dd.getDisplayName() + "' = " + dt.toString());
			if ((dt == DT.ELEV || dt == DT.FLOW) && dd.getIntervalCode().equalsIgnoreCase("hour"))
				dds.add(dd);
		}
		if (dds.size() == 0)
			throw new WebPageException("No elev or flow time series in the selected group.");
		
		DDCmpSiteDt ddCmp = new DDCmpSiteDt(ctx);
		Collections.sort(dds, ddCmp);

		HashMap<Date, ArrayList<String>> tableData = new HashMap<Date, ArrayList<String>>();
		try
		{
			DataCollection dataset = ctx.getDataSet();
			for(DataDescriptor dd : dds)
			{
				int id = dd.getDataId();
				ctx.fillTimeSeries(id, start, end);
				CTimeSeries cts = dataset.getTimeSeries(id, null, null);
				// Replace underscores with plain spaces in the display name.
				StringBuilder sb = new StringBuilder(cts.getDisplayName());
				for(int i = 0; i < sb.length(); i++)
					if (sb.charAt(i) == '_')
						sb.setCharAt(i, ' ');
				
				addColumn(tableData, cts.getDisplayName(), cts, start, end);
			}
		}
		catch(Exception ex)
		{
			String msg = "OpgPlantGroupSatColumnizer: " + ex;
			System.err.println(msg);
			ex.printStackTrace();
			throw new WebPageException(msg);
		}
		// An empty map after all series are added yields null instead of a table.
		if (tableData.size() == 0)
			return null;
		else
			return convertData2Array(tableData);
	}
	
	/**
	 * Orders by site display name, then elevation before flow, then by data id. Any descriptor
	 * that is not ELEV ranks as flow, which holds here because only ELEV and FLOW descriptors are
	 * sorted.
	 */
	class DDCmpSiteDt implements Comparator<DataDescriptor>
	{
		UserContext ctx;
		public DDCmpSiteDt(UserContext ctx) { this.ctx = ctx; }

		@Override
		public int compare(DataDescriptor dd1, DataDescriptor dd2)
		{
			int r = dd1.getSite().getDisplayName().compareTo(dd2.getSite().getDisplayName());
			if (r != 0) return r;
			
			DT dt1 = getDT(dd1, ctx);
			DT dt2 = getDT(dd2, ctx);
			if (dt1 == DT.ELEV)
			{
				if (dt2 == DT.ELEV)
					return dd1.getDataId() - dd2.getDataId();
				else
					return -1;
			}
			else // first dd flow 
			{
				if (dt2 == DT.FLOW)
					return dd1.getDataId() - dd2.getDataId();
				else
					return 1; // second dd elev 
			}
		}
	}

}
