/*
 * Page element that turns a chart name into a ChartExec and renders it into a page. init looks up
 * the ChartSpec on the parent's web site, builds the exec for its type and settles the height and
 * width. run then draws the chart in one of three ways: one chart per time series, one chart per
 * site, or a single chart. The first two build temporary groups, register them in the user context
 * and point its "group" property at them, so that ChartExec.getTsPlotParms plots them. They remove
 * the groups when done. setHeight and setWidth only take effect if they are called before init.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsGroup;

import decodes.db.Site;
import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;

import ilex.util.EnvExpander;
import ilex.util.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

/**
Represents a reference to a chart definition in the web site. This class
is specified as a <ChartRef> declaration within an HTML page.<p/>

When this element is used to reference a chart, it creates a ChartExec
object, which is responsible for generating the actual chart.
*/
public class ChartRefElement
    extends PageElement
{
    private String chartName;
    private ChartExec chartExec;
    private ChartSpec chartSpec;
    private boolean perSiteBool;
    private boolean perTSBool;
    /**
     * -1 means not set; init only applies positive values, falling back to the spec's size and
     * then to the exec's own defaults.
     */
    private int height = -1;
    private int width = -1;

    /**
    Constructor.
    */
    public ChartRefElement(String chartName)
    {
        super();
        this.chartName = chartName;

        chartExec = null;
        chartSpec = null;
        perSiteBool = false;
        perTSBool = false;
    }

    public String getChartName()
    {
        return chartName;
    }

    /**
    Looks up the chart spec and creates the chart exec for it.
    */
    public void init()
    {
        // findChart may return null, in which case chartExec is never created and run does nothing.
        chartSpec = parent.getWebSite().findChart(chartName);
        if (chartSpec == null)
            return;
        // The exec class follows the spec's chart type, matched without regard to case.
        chartExec = ChartExec.getChartExec(chartSpec.getChartType());
        chartExec.setChartSpec(chartSpec);
        // Example: element height 300 gives 300. Element -1 with spec 500 gives 500. If both are
        // at most 0, the exec keeps its default.
        if (height > 0)
            chartExec.setHeight(height);
        else if (chartSpec.getHeight() > 0)
            chartExec.setHeight(chartSpec.getHeight());
        if (width > 0)
            chartExec.setWidth(width);
        else if (chartSpec.getWidth() > 0)
            chartExec.setWidth(chartSpec.getWidth());
    }

    /**
    Called each time the element is run/rendered.
    @param out the output writer
    @param userContext the user context
    */
    public void run(PrintWriter out, UserContext userContext)
        throws DbIoException, WebPageException
    {
        // The chart's own time range is applied by ChartExec.getTsPlotParms as the default
        // that the user's choice (timestart/timeend) overrides; it is not put in the context.
        if (chartExec == null)
        {
            return; // should never happen
        }
        // The title is expanded against the user context properties and is used in all three
        // modes.
        chartExec.setTitle(
            EnvExpander.expand(
                chartSpec.getTitle(), userContext.getProperties()));
        
        if (perTSBool)
        {

        	String dataIds = userContext.getProperty("dataIds");
        	// getTsPlotParms prefers "dataIds" over "group", so it is removed here; otherwise
        	// every per-series chart would plot all the ids.
        	userContext.rmProperty("dataIds");
            if (dataIds == null || dataIds.length() <= 0)
            {
                Logger.instance().warning(
                      "perTS specified with no time series! " +
                      "dataids is null"+
                      "Cannot produce report.");
                return;
            }
            // "12,15" gives two ids. "," gives an empty array, which the check below catches.
            String temp[] = dataIds.split(",");
            if (temp == null || temp.length <= 0)
            {
                Logger.instance().warning(
                  "perTS specified with no time series! Cannot produce report.");
                return;
            }
            
        	TempestTsdb tsdbTemp = userContext.getTsdb();
            // One group object is reused for every id and cleared at the start of each pass, so
            // each chart holds one series.
            TsGroup tmpgrp = new TsGroup();
            
            for (String id : temp)
            {
            	try {
            		tmpgrp.getDataDescriptorList().clear();
            		tmpgrp.setGroupName("temp");
            		// An id that is not a plain integer, such as " 15" with a space, throws here
            		// and is skipped without a message.
            		int dataId = Integer.parseInt(id);
            		DataDescriptor dd = tsdbTemp.readDataDescriptor(dataId);
	                try
	                {
	                    dd.setSite(tsdbTemp.getSiteById(dd.getSiteId()));
	                	tmpgrp.addDataDescriptor(dd);
	                	// Registering the group and naming it in "group" makes the exec's
	                	// getTsPlotParms plot just this series.
	                	userContext.addGroup(tmpgrp);
	                	userContext.setProperty("group", "temp");
	                	
	                	// Set the subtitle to display the site name:
	                    Site theSite = dd.getSite();
	                    // Each per-series chart is subtitled with its site's display name, passed
	                    // through formatName.
	                    chartExec.setSubtitle(formatName(theSite.getDisplayName()));
	
	                	
	                	tmpgrp.setIsExpanded(true);
	        	        chartExec.run(out, userContext);
	        	        out.println("<p/>");
	                }
	                catch (NoSuchObjectException e)
	                {
	                    Logger.instance().warning(
	                        "perTS specified with no time series! Cannot produce report. " + e.getMessage());
	                    e.printStackTrace();
	                }

                     
            	}catch (NumberFormatException ex){
                }
                // Runs after every id, including skipped ones, so no temporary group or "group"
                // property is left behind.
                userContext.removeGroup(tmpgrp);
                userContext.rmProperty("group");
            	
            }
        }
        else
        if (perSiteBool)
        {

            // Saved so it can be restored after the per-site charts, which overwrite "group".
            String origGroupName = userContext.getProperty("group");
            System.out.println("origGroupName="+origGroupName);
            TsGroup grp = null;
            if (origGroupName == null)
            {
            	// With no group named, the per-site charts are built from the comma-separated
            	// dataIds, which are removed from the context for the same reason as in the
            	// per-series branch.
            	String dataIds = userContext.getProperty("dataIds");
            	userContext.rmProperty("dataIds");
	            if (dataIds == null || dataIds.length() <= 0)
	            {
	                Logger.instance().warning(
                      "perSite specified with no group or time series! " +
                      "Cannot produce report.");
	                return;
	            }
	            String temp[] = dataIds.split(",");
	            if (temp == null || temp.length <= 0)
	            {
	                Logger.instance().warning(
                      "perSite specified with no group or time series! Cannot produce report.");
	                return;
	            }
	            // This group is only a source list and is never registered in the user context.
	            grp = new TsGroup();
                grp.setGroupName("temp");
	            TempestTsdb tsdbTemp = userContext.getTsdb();
	            for (String id : temp)
	            {
	            	try {
	            		int dataId = Integer.parseInt(id);
		                DataDescriptor dd = tsdbTemp.readDataDescriptor(dataId);
	            		 
	            		 		try
		                        {
		                            // A descriptor whose site lookup fails is left out, and the
		                            // remaining ids are still read.
		                            dd.setSite(tsdbTemp.getSiteById(dd.getSiteId()));
			            			grp.addDataDescriptor(dd);
		                        }
		                        catch (NoSuchObjectException e)
		                        {
		                            Logger.instance().warning(
		                                "perSite specified with no group or time series! Cannot produce report. " + e.getMessage());
		                            e.printStackTrace();
		                        }
	            	}catch (NumberFormatException ex){
	            		// One non-numeric id discards the whole group; later ids are not
	            		// read.
	            		grp = null;
	            		break;
	            	}
	            }
            } else {
            	grp = userContext.getGroup(origGroupName);
            }
            // Reached with null when the ids held a non-numeric entry, or possibly when the lookup
            // by name found nothing.
            if (grp == null)
            {
                Logger.instance().warning(
                  "perSite specified with no group or time series! Cannot produce report.");
                return;
            }
            ArrayList<DataDescriptor> ddlist = grp.getDataDescriptorList();
            Collections.sort(ddlist);
            // A new chart starts whenever the site id differs from the previous descriptor's. For
            // example, sites 5, 5, 7 give a chart for the two site-5 series when the site-7
            // descriptor arrives, and the site-7 chart after the loop. So there is one chart per
            // site only if the sort places same-site descriptors together.
            int siteId = -1;
            Site theSite = null;
            TsGroup tmpGroup = new TsGroup();
            tmpGroup.setGroupName("site-data");
            // The same group object stays registered for the whole loop; only its contents change
            // between sites.
            userContext.addGroup(tmpGroup);
        	userContext.setProperty("group", "site-data");
            for(DataDescriptor dd : ddlist)
            {
                if (dd.getSiteId() != siteId)
                {
                    if (tmpGroup.getDataDescriptorList().size() > 0)
                    {
                            
                        // Set the subtitle to display the site name:
                        chartExec.setSubtitle(formatName(theSite.getDisplayName()));

	                    System.out.println("(1)Plotting " + tmpGroup.getDataDescriptorList().size()
	                        + " time series, grp="+tmpGroup);
		                userContext.addGroup(tmpGroup);
	                	userContext.setProperty("group","site-data");
	                	
	                	tmpGroup.setIsExpanded(true);
	        	        chartExec.run(out, userContext);
	        	        out.println("<p/>");
	        	        // Cleared after drawing so the next site's series start in an empty group.
	        	        tmpGroup.getDataDescriptorList().clear();
                    }

	        		theSite = dd.getSite();
                    siteId = dd.getSiteId();
                }
                System.out.println("Adding dd " + dd.getDisplayName() + " to " + tmpGroup);
                tmpGroup.addDataDescriptor(dd);
            }
            // The loop only draws when the site changes, so the last site is drawn here. Its
            // subtitle is the raw display name, without formatName.
            if (tmpGroup.getDataDescriptorList().size() > 0)
            {
                userContext.addGroup(tmpGroup);
            	userContext.setProperty("group", "site-data");
            	
            	tmpGroup.setIsExpanded(true);
    			chartExec.setSubtitle(theSite.getDisplayName());
                System.out.println("(2)Plotting " + tmpGroup.getDataDescriptorList().size() + " time series.");
            	chartExec.run(out, userContext);
                out.println("<p/>");
            }

            // Done, clean up
            userContext.removeGroup(tmpGroup);
            // Puts back the page's original group selection for the elements that follow.
            if (origGroupName != null)
            	userContext.setProperty("group", origGroupName);
        }
        else
        {
	        // Default mode draws a single chart with the spec's subtitle, expanded like the title,
	        // using whatever group or dataIds the context already holds.
	        chartExec.setSubtitle(
	            EnvExpander.expand(
	                chartSpec.getSubtitle(),
	                userContext.getProperties()));
	        chartExec.run(out, userContext);
        }
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getHeight()
    {
        return height;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getWidth()
    {
        return width;
    }

    /**
     * If perTS is also set, the per-series mode is used and this flag is ignored.
     */
    public void setPerSite(boolean tf)
    {
        perSiteBool = tf;
    }

    public void setPerTS(boolean tf)
    {
        perTSBool = tf;
    }
}
