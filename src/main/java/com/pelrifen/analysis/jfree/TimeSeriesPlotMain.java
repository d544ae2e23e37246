/*
 * Command-line tool that reads one or more time series from the database and writes them as a PNG
 * chart. addCustomArgs registers the options that execute parses. runApp then resolves the time
 * window, fills a DataCollection with one series per data-id value, and hands it to
 * TimeSeriesPlot, whose chart is saved at the requested size.
 */
package com.pelrifen.analysis.jfree;

import com.pelrifen.analysis.tsdb.TempestTsdbAppTemplate;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;
import decodes.tsdb.TsdbAppTemplate;
import decodes.util.CmdLineArgs;

import ilex.cmdline.IntegerToken;
import ilex.cmdline.StringToken;
import ilex.util.IDateFormat;

import java.io.File;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
Application that makes a PNG image from time series data.
Accepts a list of data (ts/site) ids, a time range, and an
output file name. The output file name should end with ".PNG"
If no time range is specified, the last 48 hours are used.
 This formats the output as a time vs. value plot.
*/
public class TimeSeriesPlotMain 
	extends TempestTsdbAppTemplate
{
	private StringToken sinceArg;
	private StringToken untilArg;
	private StringToken outFileArg;
	private StringToken titleArg, subtitleArg;
	private IntegerToken widthArg, heightArg;
	private IntegerToken dataIdArg;

	public TimeSeriesPlotMain()
	{
		super(null);
	}
	
	@Override
	protected void addCustomArgs(CmdLineArgs cmdLineArgs)
	{
		// Since and until are parsed with IDateFormat; when left empty, runApp defaults them to
		// the last 48 hours.
		sinceArg = new StringToken("S", "Since Time", "", 
			16, "");
		cmdLineArgs.addToken(sinceArg);
		untilArg = new StringToken("U", "Until Time", "", 
			16, "");
		cmdLineArgs.addToken(untilArg);

		outFileArg = new StringToken("o", "output file", "", 
			16, "");
		cmdLineArgs.addToken(outFileArg);

		titleArg = new StringToken("T", "Plot Title", "", 
			16, "Plot Title");
		cmdLineArgs.addToken(titleArg);

		subtitleArg = new StringToken("u", "Plot SubTitle", "", 
			16, "Plot SubTitle");
		cmdLineArgs.addToken(subtitleArg);

		// Width and height in pixels of the saved PNG, 600 by 400 by default.
		widthArg = new IntegerToken("w", "width", "", 
			16, 600);
		cmdLineArgs.addToken(widthArg);
		
		heightArg = new IntegerToken("h", "height", "", 
			16, 400);
		cmdLineArgs.addToken(heightArg);

		// Can hold several values, and runApp reads each one as a series id.
		dataIdArg = new IntegerToken("","data-id", "", 
			7, 0);
		cmdLineArgs.addToken(dataIdArg);

	}

	public static void main(String[] args)
		throws Exception
	{
		TsdbAppTemplate tp = new TimeSeriesPlotMain();
		tp.execute(args);
	}


	@Override
	protected void runApp() 
		throws Exception
	{
		Date since = null;
		Date until = null;
		String s = sinceArg.getValue().trim();
		if (s.length() > 0)
			since = IDateFormat.parse(s);
		else
			since = new Date(System.currentTimeMillis() - (2 * 24 * 3600000L));
		s = untilArg.getValue().trim();
		if (s.length() > 0)
			until = IDateFormat.parse(s);
		else
			until = new Date();
		
		DataCollection dataCollection = new DataCollection();
		int n = dataIdArg.NumberOfValues();
		for(int i=0; i<n; i++)
		{
			// Each series is built from its id alone and filled over the same since..until window
			// that the plot later uses for its axis and clipping.
			CTimeSeries ts = makeTimeSeries(dataIdArg.getValue(i));
			theDb.fillTimeSeries(ts, since, until);
			dataCollection.addTimeSeries(ts);
		}
		// A null zone makes the plot use GMT, and the null id list passed to plot() includes every
		// series in the collection.
		TimeSeriesPlot thePlot = new TimeSeriesPlot(titleArg.getValue(),
			subtitleArg.getValue(), null);
		
		thePlot.plot(dataCollection, null, since, until);
		
		JFreeChart chart = thePlot.getChart();
		
		File f = new File(outFileArg.getValue());
		ChartUtilities.saveChartAsPNG(f, chart, widthArg.getValue(),
			heightArg.getValue());
	}

	private static CTimeSeries makeTimeSeries(int sdi)
		throws Exception
	{
		CTimeSeries ctsRet = new CTimeSeries(sdi, "", "");
		return ctsRet;
	}

}
