package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TsGroup;

import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
Base class for the chart-specific code-exec objects.
*/
public abstract class ChartExec
{
    protected String title = null;
    protected String subtitle = null;
    protected int height = 400;
    protected int width = 600;

    protected ChartSpec chartSpec = null;

    /**
    Constructor
    */
    public ChartExec()
    {
    }

    /**
     Called to download the chart.
     @param out the output writer
     @param userContext the user context
     */
     public void download(PrintWriter out, UserContext userContext)
     {
     }

    /**
     Generate the chart for HTML display
     @param out the output writer
     @param userContext the user context
     */
    public void run(PrintWriter out, UserContext userContext)
        throws DbIoException, WebPageException
    {
    }

    /**
      Makes the TsPlotParms object for this chart exec.
    */
    protected TsPlotParms getTsPlotParms(UserContext userContext)
    {
        TsPlotParms parms = new TsPlotParms();
        parms.setTZ(WebSite.getInstance().getTZ());

        // chartSpec must be set before this is called, or the dereference fails.
        TimeRangeElement tre = chartSpec.getTimeRange();
        if (tre != null)
        {
            String s = tre.getStartTime();
            if (s != null)
            {
               System.out.println("ChartSpec TimeRangeElement start '"+s+"'");
                parms.setStartTime(s);
            }

            
            s = tre.getEndTime();
            if (s != null)
            {
            	System.out.println("ChartSpec TimeRangeElement end '"+s+"'");
                parms.setEndTime(s);
            }
        }

        // Overrides from user context
        String s = userContext.getProperty("timestart");
        if (s != null) {
            parms.setStartTime(s);
        }
        s = userContext.getProperty("timeend");
        if (s != null) {
            parms.setEndTime(s);
        }

        // If 'dataIds' is supplied, it over-writes any group selection.
        s = userContext.getProperty("dataIds");
        if (s != null)
        {
        	System.out.println("ChartExec.getTsPlotParms - plotting idlist '"+s+"'");
            parms.setDataIds(s);
        }
        else
        {
            String grpName = chartSpec.getGroupSet();

            // A "group" property in the user context replaces the spec's group name before any
            // refinement runs.
            s = userContext.getProperty("group");
            if (s != null) {
                grpName = s;
            }

            // Process any <RefineGroup> elements
            ArrayList<RefineGroupElement> rges = chartSpec.getGroupRefines();
            if (rges != null)
            {
                // Refinements chain in list order, each receiving the name produced by the one
                // before.
                for(RefineGroupElement rge : rges)
                {
                    grpName = rge.makeRefinedGroup(grpName, userContext);
                }
            }
            // The resolved group must exist in the context; a null result fails on the size call
            // below.
            TsGroup grp = userContext.getGroup(grpName);
            System.out.println("ChartExec.getTsPlotParms - plotting group '" + 
                grpName + "' with " + 
                grp.getDataDescriptorList().size() + 
            " TS. grp=" + grp);
            for(DataDescriptor dd : grp.getDataDescriptorList())
            {
            	parms.addDataId(dd.getDataId());
                
            }
        }
        
        // Add the title & subtitle
        parms.setTitle(title);
        parms.setSubtitle(subtitle);
        
        return parms;
    }

    /**
      Sets a title for this chart.
      @param title the title
    */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
      @return chart title (may be null)
    */
    public String getTitle() { return title; }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public String getSubtitle() { return subtitle; }

    /**
    Factory method to return the appropriate ChartExec object
    @param chartType - the type as returned from the ChartSpec
    @return the object
    */
    public static ChartExec getChartExec(String chartType)
    {
        // Matching ignores case; an unknown type logs a warning and returns null.
        if (chartType.equalsIgnoreCase("tsplot"))
            return new TsPlotChart();
        else if (chartType.equalsIgnoreCase("htmltable"))
        {
            TableChart tc = new TableChart();
            tc.setRenderer(new HtmlTableRenderer());
            return tc;
        }
        else if (chartType.equalsIgnoreCase("exceltable"))
        {
            TableChart tc = new TableChart();
            tc.setRenderer(new ExcelTableRenderer());
            return tc;
        }
        else if (chartType.equalsIgnoreCase("bar"))
            return new BarChart();
        else
        {
            Logger.instance().warning("Unrecognized chartType '" + chartType
            + "'");
            return null;
        }
    }

    /**
    Called by ChartRefElement with the height specified from within the
    <ChartRef> definition.
    @param height
    */
    public void setHeight(int height)
    {
        this.height = height;
    }

    /**
    Called by ChartRefElement with the width specified from within the
    <ChartRef> definition.
    @param width
    */
    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setChartSpec(ChartSpec chartSpec)
    {
        this.chartSpec = chartSpec;
    }

}
