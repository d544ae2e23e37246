/*
 * Reads each selected time series over the requested range and plots them all on one chart. The
 * chart is saved as a PNG in the user's temporary folder and an img tag pointing at it is written.
 * A series that cannot be read is logged and left out of the chart. If the image cannot be
 * written, the error message is printed in its place.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.jfree.TimeSeriesPlot;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import org.jfree.chart.ChartUtilities;

/**
A 'tsplot' chart: plots the selected time series as a PNG image saved in
the user's 'tmp/' folder, and writes the image tag.
*/
public class TsPlotChart
	extends ChartExec
{
	/** Constructor */
	public TsPlotChart()
	{
	}

	@Override
	public void run(PrintWriter out, UserContext ctx)
		throws DbIoException, WebPageException
	{
		TsPlotParms parms = getTsPlotParms(ctx);
		Date since = parms.getStartDate();
		Date until = parms.getStopDate();
		DataCollection dc = new DataCollection();
		// The ids come from a sorted set, so each series is read once, in ascending id order.
		for(Integer id : parms.getDataIdList())
		{
			try
			{
				ctx.fillTimeSeries(id, since, until);
				// Takes the series that fillTimeSeries just filled from the context's data set, so
				// the chart and the context share the same object.
				CTimeSeries cts = ctx.getDataSet().getTimeSeries(id, null, null);
				dc.addTimeSeries(cts);
			}
			catch(Exception ex)
			{
				Logger.instance().warning("tsplot: cannot read time series " + id + ": " + ex);
			}
		}
		TimeSeriesPlot tsp = new TimeSeriesPlot(parms.getTitle(), parms.getSubtitle(), parms.getTZ());
		// Axes are predefined before plot so the plot can use these units, positions and limits.
		for(ChartAxis ca : chartSpec.getPredefinedAxes())
			tsp.preDefineAxis(ca.getEu(), ca.getPosition(), ca.getLow(), ca.getHigh());
		tsp.plot(dc, null, since, until);
		try
		{
			// The file is created in the folder served as 'tmp/', which is why the src below is
			// 'tmp/' plus the file name.
			File f = ctx.makeTmpFile("chart", ".png");
			ChartUtilities.saveChartAsPNG(f, tsp.getChart(), width, height);
			out.println("<img src=\"tmp/" + f.getName() + "\" width=\"" + width
				+ "\" height=\"" + height + "\" alt=\""
				+ (parms.getTitle() == null ? "chart" : parms.getTitle()) + "\"/>");
		}
		catch(IOException ex)
		{
			String msg = "Cannot write chart image: " + ex;
			Logger.instance().warning(msg);
			out.println(msg);
		}
	}
}
