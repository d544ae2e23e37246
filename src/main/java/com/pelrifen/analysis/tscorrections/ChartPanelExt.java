package com.pelrifen.analysis.tscorrections;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.RectangleEdge;

/** ChartPanelExt is meant to be used to draw and erase the selection lines drawn with the mouse */
public class ChartPanelExt extends ChartPanel
{
    /** Reference to the JFree base java chart.*/
    private JFreeChart theChart;
    /** Start line of the selection area.*/
    private transient Line2D verticalTraceLine1 = null;
    /** End line of the selection area.*/
    private transient Line2D verticalTraceLine2 = null;
    /** The point which the user pressed the mouse cursor.*/
    private int firstX;  // initial x position of the drag point.
    private int firstY;
    /** The last point over which the cursor was dragged before mouse release.*/
    private int lastX;   // final x position of the drag box
    private int lastY;
    /** This class needs to make calls back to the TimeSeriesChartPanel.*/
    private TimeSeriesChartPanel parent = null;
    /** Member must be set once the mouseDragged event has fired.*/
    private boolean mouseDrag;
    /** Member is used to store the state of the vertical lines, which can be
     * set to null when panel is redrawn.*/
    private boolean linesDrawn;

    /** Simplest constructor, just use the one in the parent.*/
    public ChartPanelExt(JFreeChart chart, boolean properties,
                         boolean save, boolean print, boolean zoom, boolean tooltips)
    {
        // parent stays null until setParent is called. Every mouse handler dereferences it, so
        // setParent must be called before the panel receives mouse events.
        super(chart, properties, save, print, zoom, tooltips);
        theChart = chart;
        parent = null;
        mouseDrag = false;
        linesDrawn = false;
    }

    /** Simplest constructor, use the one in the parent.*/
    public ChartPanelExt (JFreeChart chart)
    {
        super(chart);
        theChart = chart;
        parent = null;
        mouseDrag = false;
        linesDrawn = false;
    }

    /** Setter method for the theJfreeChart Member.*/
    public void setTheJfreeChart(JFreeChart theChart)
    {
        this.theChart = theChart;
    }

    /** Setter method, allows you to store a reference to parent for callback.
     *@param parent - object of the TimeSeriesChartPanel*/
    public void setParent(TimeSeriesChartPanel parent)
    {
        this.parent = parent;
    }

    /** Draws a vertical line each time the mouse is dragged.*/
    public void mouseDragged(MouseEvent event)
    {
        // First check if we have series to draw on
        if ((parent.getCorrectedTs() != null) && (parent.getCorrectedTs().size() != 0))
        {
            // This override never calls super, so ChartPanel's own drag handling does not run. The
            // flag set here is what lets mouseReleased select rows.
            mouseDrag = true; //set the member variable to true

            // Get the graphics in XOR mode, so drawing the same line twice erases it.
            Graphics2D g2 = (Graphics2D) this.getGraphics();

            // now get the data area for drawing
            Rectangle2D dataArea = this.getScreenDataArea();

            //set the color for XOR and draw the line over the chart
            g2.setXORMode(Color.gray);

            // The start line is always drawn at the press point, never at the current pointer. If
            // the press lies outside the data area, verticalTraceLine1 stays null and
            // mouseReleased returns without selecting anything.
            if ((int)dataArea.getMinX() < firstX && firstX < (int)dataArea.getMaxX() )
            {
                if (verticalTraceLine1 != null)
                {
                    // In XOR mode, drawing the same line a second time restores the pixels beneath
                    // it. Every line on screen must therefore be drawn exactly once more to erase
                    // it.
                    g2.draw(verticalTraceLine1); // draw the old line - erase old line
                    verticalTraceLine1.setLine(firstX,
                            (int)dataArea.getMinY(), firstX,
                            (int)dataArea.getMaxY()); // reset the line
                }
                else
                {
                    // the line hasn't been initialized yet - do it now.
                    verticalTraceLine1 =
                            new Line2D.Float(firstX, (int)dataArea.getMinY(),
                                    firstX, (int)dataArea.getMaxY());
                }
                // draw the vertical line
                g2.draw(verticalTraceLine1);
            }
            g2.dispose();  // release the Graphics
        } // End if there is a timeSeries
    }

    /** This listener is fired when the user presses a mouse button to start the
     * drag events. This method stores the initial x value for the drag event.
     *@param e - MouseEvent fired by the Java Virtual Machine*/
    public void mousePressed(MouseEvent e)
    {
        // First, clear the selected rows in the correction table.
        parent.clearTableSelection();

        // First check if we have series to draw on
        if ((parent.getCorrectedTs() != null) && (parent.getCorrectedTs().size() != 0))
        {
            // Call the cleanSelectedArea method, to remove any selection lines possibly
            // hanging around.
            cleanSelectedArea();

            // get the graphics and set the XOR mode so you will be able to draw to and
            // erase from the same place later on
            Graphics2D g2 = (Graphics2D) this.getGraphics();
            g2.setXORMode(Color.gray);

            // next thing is to erase any previous lines
            if (verticalTraceLine1 != null)
            {
                g2.draw(verticalTraceLine1);
            }
            verticalTraceLine1 = null;  // don't need the line 1 anymore, since a new
                                        // one will be started.

            // erase the second line too.
            if (verticalTraceLine2 != null)
            {
                g2.draw(verticalTraceLine2);
            }
            verticalTraceLine2 = null;

            mouseDrag = false; // clear the member flag
            // firstY is used only for the date lookup; the drawn lines span the full data area
            // height.
            firstX = e.getX(); // store the initial point
            firstY = e.getY();
        } // End if ( series != null )
    }

    /** Whenever the user releases the mouse button, this method draws the end line
     * of the selection and selects the table rows between the start and end dates.
     *@param e - MouseEvent fired by the Java Virtual machine*/
    public void mouseReleased(MouseEvent e)
    {
        // First check if there is a verticalLine1. If there is none,
        // the mouseDrag event did not fire (the user simply clicked the mouse button
        // and released)
        if (this.verticalTraceLine1 == null)
        {
            return;
        }

        // Store the release point only if it lies within a data area
        Rectangle2D screenDataArea = this.getScreenDataArea(e.getX(), e.getY());
        // A release outside every data area keeps lastX and lastY from the previous release (0
        // before the first), so the selection ends at that older point.
        if (screenDataArea != null)
        {
            // Save the last x and y positions in the member variable
            this.lastX = e.getX();
            this.lastY = e.getY();
        }

        // Get the min and max dates for this time slice. Translate the lastX and
        // firstX values to dateTime.
        long dt1 = getDateTimeAt(firstX, firstY);
        long dt2 = getDateTimeAt(lastX, lastY);

        // Only act if the mouse was actually dragged.
        if (mouseDrag)
        {
            // Selection runs left to right only. A release left of the press erases both lines and
            // selects nothing; equal x values still select.
            if (lastX < firstX )
            {
                // you actually dragged to the left.
                // Get rid of any lines on the screen - make life easy by erasing both lines.
                this.cleanSelectedArea();
                this.linesDrawn = false;
                return;
            }

            // get the graphics and set up for XOR operation next.
            Graphics2D g2 = (Graphics2D) this.getGraphics();

            // now get the data area for drawing
            Rectangle2D dataArea = this.getScreenDataArea();

            //set the color for XOR and draw the line over the chart
            g2.setXORMode(Color.gray);
            if ( (int)dataArea.getMinX() < lastX &&
                    lastX < (int)dataArea.getMaxX() )
            {
                if ( verticalTraceLine2 != null )
                {
                    g2.draw(verticalTraceLine2); // draw the old line - erase old line
                    verticalTraceLine2.setLine(lastX, (int)dataArea.getMinY(),
                            lastX, (int)dataArea.getMaxY()); // reset the line
                }
                else
                {
                    // the line hasn't been initialized yet - do it now.
                    verticalTraceLine2 =
                            new Line2D.Float(lastX, (int)dataArea.getMinY(),
                                    lastX, (int)dataArea.getMaxY());
                }
                // draw the vertical line
                g2.draw(verticalTraceLine2);
            }
            g2.dispose();

            // select the table rows between dt1 and dt2
            parent.selectTRowsBasedOnDate(dt1, dt2);
            // Called only after the rows between dt1 and dt2 have been selected.
            parent.setSelectingRowsFromGraph(false);
        }
        mouseDrag = false;  // reset the mouseDrag flag; it is set again
                            // when the mouseDragged event fires
    }

    /** This small method is called by mouseReleased() to translate a pixel value
     * to a date-time value in milliseconds.
     *  @param x
     *  @param y
     *  @return long date-time value in millis from y1970*/
    private long getDateTimeAt(int x, int y)
    {
        // the value to be returned
        long dt = 0L;

        // Obtain pointer conversion
        Point2D p = this.translateScreenToJava2D(new Point(x, y));

        // Now get object references and dimensions of plot area.

        XYPlot plot = (XYPlot) theChart.getPlot();
        // The point from translateScreenToJava2D is in Java2D space. That is why the plot's data
        // area is taken from the rendering info here and not from getScreenDataArea, which is in
        // screen space.
        ChartRenderingInfo info = this.getChartRenderingInfo();
        Rectangle2D dataArea = info.getPlotInfo().getDataArea();

        ValueAxis domainAxis = plot.getDomainAxis();
        RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
        ValueAxis rangeAxis = plot.getRangeAxis();
        RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();

        double chartX = domainAxis.java2DToValue(p.getX(), dataArea, domainAxisEdge);
        rangeAxis.java2DToValue(p.getY(), dataArea, rangeAxisEdge);

        // The cast truncates toward zero, e.g. 1500000000000.9 becomes 1500000000000. On a date
        // axis this value is milliseconds since 1970.
        dt = (long)chartX;
        return dt;
    }

    /** This method cleans up any vertical lines on the Graphics. It turns on the
     * XOR mode using the gray color and draws the existing lines again to erase them.*/
    public void cleanSelectedArea()
    {
        // First get the graphics
        Graphics2D g2 = (Graphics2D) this.getGraphics();

        // Next set the XOR color
        g2.setXORMode(Color.gray);

        if (verticalTraceLine1 != null)
        {
            g2.draw(verticalTraceLine1);
            // linesDrawn records whether a selection was showing before this erase, so
            // redrawTheVerticalLines can bring it back.
            linesDrawn = true;
        }
        else
        {
            linesDrawn = false;
        }
        // Both references are cleared after erasing, so a second call draws nothing and the XOR
        // pairs stay balanced.
        verticalTraceLine1 = null;

        if (verticalTraceLine2 != null)
        {
            g2.draw(verticalTraceLine2);
        }
        verticalTraceLine2 = null;
    }

    /** Redraws the vertical lines if they were drawn before. */
    public void redrawTheVerticalLines()
    {
        // Nothing is redrawn unless cleanSelectedArea found a start line. After that call both
        // references are null, so each draw method creates a fresh line at firstX and lastX.
        if (linesDrawn)
        {
            drawVerticalLine1();
            drawVerticalLine2();
        }
    }

    /** Redraws the first line of the drag selection. */
    private void drawVerticalLine1()
    {
        // get the graphics and set up for XOR operation next.
        Graphics2D g2 = (Graphics2D) this.getGraphics();
        // now get the data area for drawing
        Rectangle2D dataArea = this.getScreenDataArea();
        //set the color for XOR and draw the line over the chart
        g2.setXORMode(Color.gray);
        if ((int)dataArea.getMinX() < firstX && firstX < (int)dataArea.getMaxX() )
        {
            if (verticalTraceLine1 != null)
            {
                g2.draw(verticalTraceLine1); // draw the old line - erase old line
                verticalTraceLine1.setLine(firstX, (int)dataArea.getMinY(),
                        firstX, (int)dataArea.getMaxY());  // reset the line
            }
            else
            {
                // the line hasn't been initialized yet - do it now.
                verticalTraceLine1 = new Line2D.Float(firstX, (int)dataArea.getMinY(), firstX, (int)dataArea.getMaxY());
            }
            // draw the vertical line
            g2.draw(verticalTraceLine1);

        }
        g2.dispose();
    }

    /** Redraws the second line of the drag selection. */
    private void drawVerticalLine2()
    {
        // get the graphics and set up for XOR operation next.
        Graphics2D g2 = (Graphics2D) this.getGraphics();
        // now get the data area for drawing
        Rectangle2D dataArea = this.getScreenDataArea();
        //set the color for XOR and draw the line over the chart
        g2.setXORMode(Color.gray);
        // Like the start line, the end line is drawn only when lastX lies strictly inside the data
        // area.
        if ( (int)dataArea.getMinX() < lastX &&
                lastX < (int)dataArea.getMaxX() )
        {
            if ( verticalTraceLine2 != null )
            {
                g2.draw(verticalTraceLine2); // draw the old line - erase old line
                verticalTraceLine2.setLine(lastX, (int)dataArea.getMinY(),
                        lastX, (int)dataArea.getMaxY());  // reset the line
            }
            else
            {
                // the line hasn't been initialized yet - do it now.
                verticalTraceLine2 =
                        new Line2D.Float(lastX, (int)dataArea.getMinY(),
                                lastX, (int)dataArea.getMaxY());
            }
            // draw the vertical line
            g2.draw(verticalTraceLine2);
        }
        g2.dispose();
    }
}
