/*
 * Builds a table of hourly air temperature, battery voltage and water temperature readings, with
 * one row per gage and time, for one river system or for every river system in a plant group.
 * columnize checks the group selections and stores the context, time range and row list in fields.
 * It then walks each group's descriptors sorted by DDCmpSiteDt, keeps up to one descriptor of each
 * type per site, and hands each finished site to addGage. addGage loads those series and appends
 * rows to the shared list, which columnize returns behind a seven-column header.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TsGroup;

import decodes.db.Site;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;

import ilex.var.TimedVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;

/**
Implements the Battery Voltage/Water Temp/Air Temp report.
*/
public class OpgBattWatAirColumnizer extends TableColumnizer
{
	String module = "OpgBattWatAirColumnizer";
	
	/**
	 * These fields are set by columnize on every call and read by addGage, so they hold per-call
	 * state; that is why columnize is synchronized.
	 */
	private UserContext ctx = null;
	private TsPlotParms parms = null;
	private ArrayList<String[]> tableData = null;
	private Date start = null;
	private Date end = null;

    public OpgBattWatAirColumnizer()
    {
    }

	/**
	 * Orders descriptors by site display name, then air temp before battery before water temp
	 * before any other type, then by data id.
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
			if (dt1 == DT.AIRTEMP)
			{
				if (dt2 == DT.AIRTEMP)
					return dd1.getDataId() - dd2.getDataId();
				else
					return -1;
			}
			else if (dt1 == DT.BATT)
			{
				if (dt2 == DT.AIRTEMP)
					return 1;
				else if (dt2 == DT.BATT)
					return dd1.getDataId() - dd2.getDataId();
				else
					return -1;
			}
			else // first dd watertemp 
			{
				if (dt2 == DT.AIRTEMP || dt2 == DT.BATT)
					return 1; // second dd either air temp or batt.
				// Neither descriptor is air temp or battery at this point, so water temp ranks
				// ahead of any other type, and two descriptors of equal rank are ordered by data
				// id.
				boolean w1 = (dt1 == DT.WATERTEMP), w2 = (dt2 == DT.WATERTEMP);
				if (w1 == w2)
					return dd1.getDataId() - dd2.getDataId();
				return w1 ? -1 : 1;
			}
		}
	}

    /**
     * Throws WebPageException when either group property is missing, or when the selected river
     * system has no hourly descriptor of the three types. Otherwise it returns the header row
     * followed by data rows in group, site and time order.
     */
    public synchronized
    String[][] columnize(UserContext ctx, TsPlotParms parms)
		throws WebPageException
    {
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

		ArrayList<DataDescriptor> dds = new ArrayList<DataDescriptor>();

		// This list serves only to reject a selection with none of the three hourly types; the
		// rows themselves are built from the per-group lists below.
		for (DataDescriptor dd : rivSystem.getDataDescriptorList())
		{
			DT dt = getDT(dd, ctx);
			if ((dt == DT.AIRTEMP || dt == DT.BATT || dt == DT.WATERTEMP) && dd.getIntervalCode().equalsIgnoreCase("hour"))
			{
				dds.add(dd);
			}
		}
		if (dds.size() == 0)
			throw new WebPageException("No airtemp, bat, or watertemp in the selected group.");

		ArrayList<String> rivSystems = new ArrayList<String>();
		// A selection starting with "all" in any case expands to every plant-group subgroup whose
		// name does not also start with "all". For example, subgroups "All Rivers", "North" and
		// "South" give North and South.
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
		// All three value columns use two decimals, and this is set before addGage formats any
		// number.
		this.setNumberformatDecimalPoints(2);
		
		for (String grpName : rivSystems)
		{
			rivSystem = ctx.getGroup(grpName);

			ArrayList<DataDescriptor> ddlst = rivSystem.getDataDescriptorList();
			// Sorting by site name keeps each site's descriptors adjacent, which the site-change
			// test below depends on; the group's own list is sorted in place.
			Collections.sort(ddlst, ddCmp);
			
			int lastSiteId = -1;
			DataDescriptor taDD = null, vbDD = null, twDD = null;
			for(DataDescriptor dd : ddlst)
			{
				// Get site for this dd
				int siteId = dd.getSiteId();
				// A new site id first flushes the previous site's descriptors to addGage and then
				// resets them; the starting value of -1 keeps the first descriptor from flushing
				// anything.
				if (siteId != lastSiteId) // new site
				{
					if (taDD != null || vbDD != null || twDD != null)
					{
						addGage(plantGroupName, grpName, lastSiteId, taDD, vbDD, twDD);
					}
					lastSiteId = siteId;
					taDD = vbDD = twDD = null;
				}
				// The interval filter comes after the site test, so a non-hourly descriptor can
				// still close off the previous site. If one site has several hourly descriptors of
				// the same type, the last in sort order (highest data id) wins.
				if (!dd.getIntervalCode().equalsIgnoreCase("hour"))
					continue;
				DT dt = getDT(dd, ctx);
				if (dt == DT.AIRTEMP)
					taDD = dd;
				else if (dt == DT.BATT)
					vbDD = dd;
				else if (dt == DT.WATERTEMP)
					twDD = dd;
			}
			// Flushes the last site, which the change test inside the loop never reaches.
			if (taDD != null || vbDD != null || twDD != null)
				addGage(plantGroupName, grpName, lastSiteId, taDD, vbDD, twDD);
		}
		String ret[][] = new String[1+tableData.size()][];
		ret[0] = new String[7];
		ret[0][0] = " Plant Group ";
		ret[0][1] = " River System ";
		ret[0][2] = " Guage Name ";
		ret[0][3] = " Date/Time ";
		ret[0][4] = " Air Temp(C) ";
		ret[0][5] = " Battery (V) ";
		ret[0][6] = " Water Temp(C) ";
		int r = 1;
		for(String row[]: tableData)
			ret[r++] = row;
		return ret;
    }
    
    private void addGage(String plantGroupName, String rivSystemName, int siteId,
		DataDescriptor taDD, DataDescriptor vbDD, DataDescriptor twDD)
		throws WebPageException
    {
		// Each series that is present is filled for start..end, and the sample times inside that
		// inclusive range are merged into a sorted set, giving one row per distinct time across
		// the series. For example, air temp at 10:00 and 11:00 plus battery at 11:00 and 12:00
		// give rows at 10:00, 11:00 and 12:00.
		DataCollection dataset = ctx.getDataSet();
		TreeSet<Date> dates = new TreeSet<Date>();
		try 
		{
			CTimeSeries taTS = null, vbTS = null, twTS = null;
			Site site=null;
			if (taDD != null)
			{
				int id = taDD.getDataId();
				ctx.fillTimeSeries(id, start, end);
				taTS = dataset.getTimeSeries(id, null, null);
				int nsamps = taTS.size();
				for (int i = 0; i < nsamps; i++)
				{
					TimedVariable tv = taTS.sampleAt(i);
					Date d = tv.getTime();
					if (d.compareTo(start) >= 0 && d.compareTo(end) <= 0)
						dates.add(d);
				}
				// The site comes from the last present descriptor; all three share one site id
				// because columnize groups them by it.
				site = taDD.getSite();
			}
			if (vbDD != null)
			{
				int id = vbDD.getDataId();
				ctx.fillTimeSeries(id, start, end);
				vbTS = dataset.getTimeSeries(id, null, null);
				int nsamps = vbTS.size();
				for (int i = 0; i < nsamps; i++)
				{
					TimedVariable tv = vbTS.sampleAt(i);
					Date d = tv.getTime();
					if (d.compareTo(start) >= 0 && d.compareTo(end) <= 0)
						dates.add(d);
				}
				site = vbDD.getSite();
			}
			if (twDD != null)
			{
				int id = twDD.getDataId();
				ctx.fillTimeSeries(id, start, end);
				twTS = dataset.getTimeSeries(id, null, null);
				int nsamps = twTS.size();
				for (int i = 0; i < nsamps; i++)
				{
					TimedVariable tv = twTS.sampleAt(i);
					Date d = tv.getTime();
					if (d.compareTo(start) >= 0 && d.compareTo(end) <= 0)
						dates.add(d);
				}
				site = twDD.getSite();
			}
			for (Date d : dates)
			{
				String tableRow[] = new String[7];
				tableRow[0] = formatName(plantGroupName);
				tableRow[1] = formatName(rivSystemName);
				tableRow[2] = formatName(site.getDisplayName());
				tableRow[3] = formatTime(d);
				
				// A type with no descriptor for this site shows "-"; otherwise its value is looked
				// up by the row time in epoch seconds.
				if (taTS != null)
					tableRow[4] = formatNumber(taTS.findWithin((int)(d.getTime()/1000), 1));
				else
					tableRow[4] = "-";
				
				if (vbTS != null)
					tableRow[5] = formatNumber(vbTS.findWithin((int)(d.getTime()/1000), 1));
				else
					tableRow[5] = "-";
				
				if (twTS != null)
					tableRow[6] = formatNumber(twTS.findWithin((int)(d.getTime()/1000), 1));
				else
					tableRow[6] = "-";
				
				tableData.add(tableRow);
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
