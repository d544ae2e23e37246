package com.pelrifen.analysis.web;

import decodes.db.EngineeringUnit;

import java.util.ArrayList;

/**
Represents an XML Chart element.
*/
public class ChartSpec
{
    private String chartType;
    private String chartName;
    private String title;
    private ArrayList<RefineGroupElement> groupRefines;
    private String subtitle;
    private TimeRangeElement timeRange;
    private SetGroupElement setGroupElement;
    private boolean downloadButton;
    private String downloadFormat;
    /**
     * -1 means unset; ChartRefElement only uses positive values.
     */
    private int height = -1;
    private int width = -1;
    /**
     * Null means no columnizer is configured.
     */
    private String columnizer = null;
    private ArrayList<ChartAxis> predefinedAxes;

    public static final char SORT_ASCENDING = 'A';
    public static final char SORT_DESCENDING = 'D';

    /**
     * Defaults to ascending; any char is accepted by the setter.
     */
    private char sortOrder = SORT_ASCENDING;

    /**
      Constructs an empty chart spec.
    */
    public ChartSpec()
    {
        chartType = null;
        chartName = null;
        title = null;
        // Refine and axis lists start empty, never null, so callers can iterate without a null
        // check.
        groupRefines = new ArrayList<RefineGroupElement>();
        subtitle = null;
        timeRange = null;
        setGroupElement = null;
        downloadButton = false;
        columnizer = null;
        predefinedAxes = new ArrayList<ChartAxis>();
    }

    /**
    Sets the chart type
    @param chartType the type
    */
    public void setChartType(String chartType)
    { this.chartType = chartType; }

    public String getChartType() { return chartType; }

    public void setChartName(String chartName)
    { this.chartName = chartName; }

    public String getChartName() { return chartName; }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle() { return title; }

    public void setSubtitle(String subtitle)
    { this.subtitle = subtitle; }

    public String getSubtitle() { return subtitle; }

    public void setTimeRange(TimeRangeElement timeRange)
    { this.timeRange = timeRange; }

    public TimeRangeElement getTimeRange() { return timeRange; }

    public void setDownloadButton(boolean dlb)
    { this.downloadButton = dlb; }

    public boolean isDownloadButton() { return downloadButton; }

    public void setGroup(SetGroupElement sge)
    {
        this.setGroupElement = sge;
    }

    /**
    @return the group name
    */
    public String getGroupSet()
    {
        // Null when no SetGroup element was given; ChartExec then relies on the "group" user
        // property.
        if (setGroupElement != null)
            return setGroupElement.getGroupName();
        return null;
    }

    /**
      Called with RefineGroup elements as
      they're encountered in the XML.
      @param rge the RefineGroup element
    */
    public void refineGroup(RefineGroupElement rge)
    {
        // Order is kept, and ChartExec applies refinements in that order.
        groupRefines.add(rge);
    }

    /**
      @return list of RefineGroup elements
    */
    public ArrayList<RefineGroupElement> getGroupRefines()
    {
        // This returns the live list, so changes made by callers affect this spec.
        return groupRefines;
    }

    /**
      Set download format if enabled.
      @param f the format
    */
    public void setDownloadFormat(String f)
    {
        downloadFormat = f;
    }

    /**
      @return download format or null if not enabled.
    */
    public String getDownloadFormat()
    {
        return downloadFormat;
    }

    /**
    Sets the height of the chart.
    @param height the height
    */
    public void setHeight(int height)
    {
        this.height = height;
    }

    /**
      @return the height configured for this chart.
    */
    public int getHeight()
    {
        return height;
    }

    /**
    Sets the width of the chart.
    @param width the width
    */
    public void setWidth(int width)
    {
        this.width = width;
    }

    /**
      @return the width configured for this chart.
    */
    public int getWidth()
    {
        return width;
    }

    public String getColumnizer()
    {
        return columnizer;
    }

    public void setColumnizer(String columnizer)
    {
        this.columnizer = columnizer;
    }

    public void addAxis(EngineeringUnit eu, char position, double low,
        double high)
    {
        // Axes are kept in the order added, and duplicates are not merged.
        predefinedAxes.add(new ChartAxis(eu, position, low, high));
    }

    public ArrayList<ChartAxis> getPredefinedAxes()
    {
        return predefinedAxes;
    }

    public char getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder(char sortOrder)
    {
        this.sortOrder = sortOrder;
    }
}
