/*
 * Produces the satellite gage table: for each hourly elevation series, one row per elevation
 * sample, with the flow value from the same site beside it. It covers one river system or every
 * river system in a plant group. columnize checks the selections, stores the context, time range
 * and row list in fields, groups each river system's sorted descriptors by site, and calls addGage
 * for every site that has an elevation series. addGage appends rows to the shared list, and
 * columnize returns them behind a six-column header.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TsGroup;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;

import ilex.var.TimedVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
Implements the OPG Satellite Gage Report.
*/
public class OpgSatGageColumnizer extends TableColumnizer
{
	String module = "OpgSatGageColumnizer";
	
	/**
	 * These fields are set per call by columnize and read by addGage, which is why columnize is
	 * synchronized.
	 */
	private UserContext ctx = null;
	private TsPlotParms parms = null;
	private ArrayList<String[]> tableData = null;
	private Date start = null;
	private Date end = null;

    public OpgSatGageColumnizer()
    {
    }

	/**
	 * Orders by site display name, then elevation before any other type, then by data id.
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
			else // first dd not elev
			{
				if (dt2 == DT.ELEV)
					return 1; // second dd elev 
				else
					return dd1.getDataId() - dd2.getDataId();
			}
		}
	}

    /**
     * Throws WebPageException when either group property is missing. A selection with no hourly
     * elevation series still returns the header row alone.
     */
    public synchronized
    String[][] columnize(UserContext ctx, TsPlotParms parms)
		throws WebPageException
    {
System.out.println("OpgSatGageColumnizer");			
		this.ctx = ctx;
		this.parms = parms;

		String s = ctx.getProperty("group:river system");
		
		if (s == null)
			throw new WebPageException(module + ": Sat Gage Report requires river system selection.");

		TsGroup rivSystem = ctx.getGroup(s);
		String plantGroupName = ctx.getProperty("group:plant group");
		if (plantGroupName == null)
			throw new WebPageException(module + ": Sat Gage Report requires plant group selection.");
		TsGroup plantGroup = ctx.getGroup(plantGroupName);

		ArrayList<String> rivSystems = new ArrayList<String>();
		// A selection starting with "all" in any case expands to the plant group's subgroups whose
		// names do not start with "all"; any other selection is reported on its own.
		if (s.toLowerCase().startsWith("all"))
		{
			for(TsGroup rivSysGrp : plantGroup.getSubGroupMemberList())
			{
				String nm = rivSysGrp.getGroupName();
				if (!nm.toLowerCase().startsWith("all"))
					rivSystems.add(nm);
			}
		}
		else
			rivSystems.add(s);
		
		// Always sort by site, then by dt
		DDCmpSiteDt ddCmp = new DDCmpSiteDt(ctx);
		start = parms.getStartDate();
		end = parms.getStopDate();
		tableData = new ArrayList<String[]>();
		
		for (String grpName : rivSystems)
		{
			rivSystem = ctx.getGroup(grpName);

			ArrayList<DataDescriptor> ddlst = rivSystem.getDataDescriptorList();
			Collections.sort(ddlst, ddCmp);
			
			int lastSiteId = -1;
			DataDescriptor elevDD = null, flowDD = null;
			for(DataDescriptor dd : ddlst)
			{
				// Non-hourly descriptors are skipped before the site test, so they neither open
				// nor close a site.
				if (!dd.getIntervalCode().equalsIgnoreCase("hour")) // only process hour interval
					continue;
				
				// Get site for this dd
				int siteId = dd.getSiteId();
				if (siteId != lastSiteId) // new site
				{
					// A site with no hourly elevation series is dropped even if it has flow,
					// because rows are driven by elevation samples.
					if (elevDD != null)
					{
						addGage(plantGroupName, grpName, lastSiteId, elevDD, flowDD);
					}
					lastSiteId = siteId;
					elevDD = null;
					flowDD = null;
				}
				DT dt = getDT(dd, ctx);
				// If a site has several hourly descriptors of one type, the last in sort order
				// (highest data id) is kept.
				if (dt == DT.ELEV)
					elevDD = dd;
				else if (dt == DT.FLOW)
					flowDD = dd;
			}
			// Flushes the last site, which the change test inside the loop never reaches.
			if (elevDD != null)
			{
				addGage(plantGroupName, grpName, lastSiteId, elevDD, flowDD);
			}
		}
		String ret[][] = new String[1+tableData.size()][];
		ret[0] = new String[6];
		ret[0][0] = " Plant Group ";
		ret[0][1] = " River System ";
		ret[0][2] = " Guage Name ";
		ret[0][3] = " Date/Time ";
		ret[0][4] = " Elev. (m) ";
		ret[0][5] = " Flow (cms) ";
		int r = 1;
		for(String row[]: tableData)
			ret[r++] = row;
		return ret;
    }
    
    /**
     * Rows come only from elevation samples inside the inclusive start..end range. Flow is looked
     * up by each row's time in epoch seconds, with 30 as the second argument to findWithin, and
     * stays null when the site has no flow series.
     */
    private void addGage(String plantGroupName, String rivSystemName, int siteId, DataDescriptor elevDD, DataDescriptor flowDD)
		throws WebPageException
    {
		DataCollection dataset = ctx.getDataSet();
		try {
			int id = elevDD.getDataId();
			ctx.fillTimeSeries(id, start, end);
			CTimeSeries elevTS = dataset.getTimeSeries(id, null, null);
			CTimeSeries flowTS = null;
			if (flowDD != null)
			{
				ctx.fillTimeSeries(flowDD.getDataId(), start, end);
				flowTS = dataset.getTimeSeries(flowDD.getDataId(), null, null);
			}
			int nsamps = elevTS.size();
			for (int i = 0; i < nsamps; i++)
			{
				TimedVariable elev = elevTS.sampleAt(i);
				Date rowTime = elev.getTime();
				if (rowTime.compareTo(start) >= 0 && rowTime.compareTo(end) <= 0)
				{
					// Get the corresponding flow sample, if any.
					TimedVariable flow = null;
					if (flowTS != null)
						flow = flowTS.findWithin((int)(rowTime.getTime()/1000), 30);
					String tableRow[] = new String[6];
					tableRow[0] = formatName(plantGroupName);
					tableRow[1] = formatName(rivSystemName);
					tableRow[2] = formatName(elevDD.getSite().getDisplayName());
					tableRow[3] = formatTime(rowTime);
					// The decimal setting changes for each value, three places for elevation and
					// two for flow, so the base-class formatter state is reset on every row.
					this.setNumberformatDecimalPoints(3);
					tableRow[4] = formatNumber(elev);
					this.setNumberformatDecimalPoints(2);
					tableRow[5] = formatNumber(flow);
					tableData.add(tableRow);
				}
			}
		}
		catch(Exception ex)
		{
			String msg = module + ": " + ex;
			System.err.println(msg);
			ex.printStackTrace();
			throw new WebPageException(msg);
		}
	}
}
