/*
 * Builds a JFreeChart time-series chart in which each engineering unit gets its own vertical axis.
 * The constructor sets up the chart and its plot. plot() then runs setXAxis, buildAxes and doPlot
 * in that order. The last two share euAxisMap, which maps a units abbreviation to the EuAxisAssoc
 * holding that unit's axis, axis number, value range and series collection. preDefineAxis can add
 * fixed-range axes to the same map before plot() runs, and every series is converted through
 * TSConverter and clipped to the start/end range used for the x axis.
 */
package com.pelrifen.analysis.jfree;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.Limits;

import decodes.db.EngineeringUnit;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.axis.PeriodAxisLabelInfo;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Year;
import org.jfree.ui.RectangleInsets;

public class TimeSeriesPlot
{
	/**
	 * Set by plot() and read by buildAxes; it stays null until plot() is first called.
	 */
	private DataCollection dataCollection;
	
	private JFreeChart chart;
	
	private XYPlot plot;
	
	/**
	 * Keyed by units abbreviation. Each entry's axis number is the map size at the moment it was
	 * added, so numbers run 0, 1, 2 in creation order and serve as the plot's range-axis, dataset
	 * and renderer index alike.
	 */
	private HashMap<String, EuAxisAssoc> euAxisMap;
	
	/**
	 * Series colors, handed out in turn across all axes by doPlot; the eighth series wraps back to
	 * blue.
	 */
	private Color colorList[] = {
		Color.blue, new Color(0x00, 0xa8, 0x00), new Color(0x80, 0x00, 0x80),
		new Color(0xa8, 0x80, 0x00), Color.black, 
		new Color(0x00, 0x94, 0x80), new Color(0xa8, 0x00, 0x00)
	};
	private TimeZone timeZone;
	public static final long MS_PER_DAY = 24 * 3600000L;

	/**
	 * Created on the first setXAxis call and then reused as the source of padding, font, paint and
	 * divider style for the minor label row.
	 */
	PeriodAxisLabelInfo defaultLabelInfo = null;

	public JFreeChart getChart()
	{
		return chart;
	}
	
	/**
	 * A null tz falls back to GMT, as does an ID that TimeZone.getTimeZone does not recognize. The
	 * chart starts with one range axis labelled EU(1) and no dataset; buildAxes relabels that axis
	 * for the first units it meets.
	 */
	public TimeSeriesPlot(String title, String subtitle, String tz)
	{
		this.timeZone = TimeZone.getTimeZone(tz != null ? tz : "GMT");
		String xAxisLabel = "Date/Time (" + timeZone.getID() + ")";
		this.dataCollection = null;
		
		chart =	ChartFactory.createTimeSeriesChart(title, xAxisLabel, "EU(1)", 
			null, true, false, false);
		chart.setBackgroundPaint(Color.white);
		if (subtitle != null)
			chart.addSubtitle(new TextTitle(subtitle));

		plot = chart.getXYPlot();
		plot.setOrientation(PlotOrientation.VERTICAL);
		plot.setBackgroundPaint(Color.lightGray);
		plot.setDomainGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);

		plot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
		XYItemRenderer renderer = plot.getRenderer();
		renderer.setPaint(Color.black);		
		euAxisMap = new HashMap<String, EuAxisAssoc>();
	}
	
	/**
	 * Replaces the domain axis with a two-row PeriodAxis whose granularity follows the span. Under
	 * 14 days it shows hours and days, under 365 days it shows days and months, and otherwise
	 * months and years; for example, a 3-day range gets HH hour labels with d-MMM day labels.
	 */
	private void setXAxis(Date start, Date end)
	{
		System.out.println("Plotting from " + start + " TO " + end);
		DateFormat minorSdf, majorSdf;
		Class xAutoRange;
		Class xMinorClass;
		Class xMajorClass;
		String xAxisLabel;
		long msecSpan = end.getTime() - start.getTime();
		
		// Determine the plot time range:
		if (msecSpan < 14 * MS_PER_DAY)
		{
			minorSdf = new SimpleDateFormat("HH");
			majorSdf = new SimpleDateFormat("d-MMM");
			xAutoRange = Hour.class;
			xMinorClass = Hour.class;
			xMajorClass = Day.class;
			xAxisLabel = "Hour/Date (" + timeZone.getID() + ")";
		}
		else if (msecSpan < 365 * MS_PER_DAY)
		{
			minorSdf = new SimpleDateFormat("d");
			majorSdf = new SimpleDateFormat("MMM-yyyy");
			xAutoRange = Day.class;
			xMinorClass = Day.class;
			xMajorClass = Month.class;
			xAxisLabel = "Day/Month (" + timeZone.getID() + ")";
		}
		else
		{
			minorSdf = new SimpleDateFormat("MMM");
			majorSdf = new SimpleDateFormat("yyyy");
			xAutoRange = Month.class;
			xMinorClass = Month.class;
			xMajorClass = Year.class;
			xAxisLabel = "Month/Year";
		}
		
		// Both formats take the plot's zone; otherwise SimpleDateFormat would compute labels in
		// the JVM default zone.
		minorSdf.setTimeZone(timeZone);
		majorSdf.setTimeZone(timeZone);

		if (defaultLabelInfo == null)
			defaultLabelInfo = 
				new PeriodAxisLabelInfo(Hour.class, minorSdf);

		PeriodAxis xAxis =
			new PeriodAxis(xAxisLabel);
		xAxis.setTimeZone(timeZone);
		xAxis.setAutoRangeTimePeriodClass(xAutoRange);
	
		PeriodAxisLabelInfo[] info = new PeriodAxisLabelInfo[2];
		// Dividers are drawn on the minor row only when the whole span is under one day.
		info[0] = new PeriodAxisLabelInfo(xMinorClass, minorSdf, 
			defaultLabelInfo.getPadding(),
			defaultLabelInfo.getLabelFont(),
			defaultLabelInfo.getLabelPaint(), 
			msecSpan < MS_PER_DAY,
			defaultLabelInfo.getDividerStroke(),
			defaultLabelInfo.getDividerPaint());
		info[1] = new PeriodAxisLabelInfo(xMajorClass, majorSdf);
		xAxis.setLabelInfo(info);
		plot.setDomainAxis(xAxis);
	}

	/**
	Render the plot.
	@param dataCollection the time series to plot
	@param idList if non-null, only time series with these ids are plotted
	@param start start of the plotted time range
	@param end end of the plotted time range
	@return the chart
	*/
	public JFreeChart plot(DataCollection dataCollection, 
		Collection<Integer> idList, Date start, Date end)
	{
		// The x axis is set first, and buildAxes then uses the same start/end both to compute
		// value ranges and to clip the series.
		setXAxis(start, end);
		
		this.dataCollection = dataCollection;
		
		// Build vertical axes and add time series using map of EU -> Axis
		// Auto adjust axes to time of data plotted.
		buildAxes(idList, start, end);
		
		// Set ranges of axes and draw the data.
		doPlot();
		
		return chart;
	}
	
	/**
	Build the vertical axes and add time series using map of EU -> Axis
	and also auto adjust axes to time of data plotted.
	*/
	private void buildAxes(Collection<Integer> idList, Date start, Date end)
	{
		// For each time series, find, or create, the associated axis,
		// and store the time series in a collection owned by the axis.
		List<CTimeSeries> tslist = dataCollection.getAllTimeSeries();
			if (tslist == null)
				System.out.println("tslist is NULL!!!!");
			// Sorting by display name makes axes get created, and colors assigned, in alphabetical
			// order of series. Each series' metadata must be a DataDescriptor, or the cast throws
			// ClassCastException.
			Collections.sort(tslist, new Comparator<CTimeSeries>() {
				public int compare(CTimeSeries ts1, CTimeSeries ts2)
				{
					DataDescriptor dd1 = (DataDescriptor)ts1.getDbMetaData();
					DataDescriptor dd2 = (DataDescriptor)ts2.getDbMetaData();
					return dd1.getDisplayName().compareTo(dd2.getDisplayName());
				}

				@Override
				public boolean equals(Object o)
				{
					return false;
				}
			});
		for(CTimeSeries cts : tslist)
		{
			int id = cts.getSDI();
			// A null idList plots every series in the collection.
			if (idList != null && !idList.contains(new Integer(id)))
				continue;
			
			String euAbbr = cts.getUnitsAbbr();
			if (euAbbr == null)
				euAbbr = "unknown";

			DataDescriptor dd = (DataDescriptor)cts.getDbMetaData();
			// Empty series create no axis, so units that appear only on empty series never show on
			// the chart.
			if (cts.size() == 0)
			{
				System.out.println("Skipping empty time series "
					+ dd.getDisplayName());
				continue;
			}
			
			// Find or create the axis for this EU
			EngineeringUnit eu = dd.getEU();
			
			NumberAxis axis = null;
			EuAxisAssoc eaa = null;
			// The chart's built-in range axis is reused as axis 0 only while the map is empty. If
			// preDefineAxis has already added an entry, each new unit gets a fresh NumberAxis
			// instead.
			if (euAxisMap.size() == 0)
			{
				// First item gets default primary axis.
				axis = (NumberAxis)plot.getRangeAxis();
				eaa = new EuAxisAssoc(eu, axis, 0, timeZone);
				euAxisMap.put(euAbbr, eaa);

				String nm = eu.getAbbr() + " (" + eu.getName() + ")";
				axis.setLabel(nm);

				System.out.println("Made primary axis '" + nm + "' for time series "
					+ cts.getDisplayName());
				System.out.println("EU: " + eu.toString() + " "
					+ eu.getFamily() + " " + eu.getMeasures());
				
			}
			else
			{
				eaa = euAxisMap.get(euAbbr);
				if (eaa != null)
					axis = eaa.getAxis();
				else
				{
					String nm = eu.getAbbr() + " (" + eu.getName() + ")";
					axis = new NumberAxis(nm);
					// The new axis number is the current map size; even numbers go on the left and
					// odd ones on the right, so axes 1 and 3 sit on the right.
					int axisNum = euAxisMap.size();
					eaa = new EuAxisAssoc(eu, axis, axisNum, timeZone);
					System.out.println("Made new axis [" 
						+ eaa.getAxisNum() + "] '" + nm + "' for time series "
						+ cts.getDisplayName());
					System.out.println("EU: " + eu.toString() + " "
						+ eu.getFamily() + " " + eu.getMeasures());
					
					euAxisMap.put(euAbbr, eaa);
					axis.setAutoRangeIncludesZero(false);
					plot.setRangeAxis(axisNum, axis);
					plot.setRangeAxisLocation(axisNum, 
						(axisNum % 2 == 0 ? AxisLocation.BOTTOM_OR_LEFT 
							: AxisLocation.TOP_OR_RIGHT));
				}
			}
			// Widen the axis range to the data's min/max and to the
			// first defined limit (reject, red, then yellow) beyond it.
			double min = cts.getMinValue(0.0, start, end);
			System.out.println("min ts value = " + min);
			Limits limits = dd.getLimits();
			if (limits != null)
			{
				// First choice is reject values
				double x = limits.getRejectLowValue();
				// Only one limit is applied: a defined reject-low value below the data min wins,
				// then red, then yellow, with NEGATIVE_INFINITY meaning undefined. For example,
				// with data min 10, reject low 12 and red low 4, reject is not below 10, so red
				// sets min to 4.
				if (x != Double.NEGATIVE_INFINITY
				 && x < min)
					min = x;
				else if ((x = limits.getRedLowValue()) != Double.NEGATIVE_INFINITY
						 && x < min)
					min = x;
				else if ((x = limits.getYellowLowValue()) != Double.NEGATIVE_INFINITY
						 && x < min)
					min = x;
			}
			System.out.println("After limit-chk, min value = " + min);
			// EuAxisAssoc starts min at Double.MAX_VALUE, so the first series on an auto-adjusting
			// axis always sets it. Predefined axes have autoAdjust off and keep the range they
			// were given.
			if (min < eaa.getMin() && eaa.getAutoAdjust())
				eaa.setMin(min);
			
			double max = cts.getMaxValue(1.0, start, end);
			System.out.println("max ts value = " + max);
			if (limits != null)
			{
				// First choice is reject values
				double x = limits.getRejectHighValue();
				// Mirrors the low side, with Double.MAX_VALUE meaning an undefined high limit.
				if (x != Double.MAX_VALUE 
				 && x > max)
					max = x;
				else if ((x = limits.getRedHighValue()) != Double.MAX_VALUE
						 && x > max)
					max = x;
				else if ((x = limits.getYellowHighValue()) != Double.MAX_VALUE
						 && x > max)
					max = x;
			}
			System.out.println("After limit-chk, max value = " + max);
			if (max > eaa.getMax() && eaa.getAutoAdjust())
				eaa.setMax(max);
			
			// Make the JFREE time series
			System.out.println("Plot adding TS " + dd.getDisplayName() + ", with " + cts.size() + " samples.");
			// TSConverter drops samples outside start..end, so the plotted points match the range
			// used for min/max.
			eaa.addSeries(TSConverter.convert(cts, start, end, timeZone));
		} // end foreach CTimeSeries
	}
	
	/**
	 * Registers a fixed-range axis under eu.getAbbr() with autoAdjust off, so buildAxes never
	 * widens low/high. 'l'/'L' forces the left side, 'r'/'R' the right, and any other character
	 * uses the even-left/odd-right rule. It must be called before plot(), because doPlot reads the
	 * map there.
	 */
	public void preDefineAxis(EngineeringUnit eu, char position, 
		double low, double high)
	{
		String nm = eu.getAbbr() + " (" + eu.getName() + ")";
		NumberAxis axis = new NumberAxis(nm);
		int axisNum = euAxisMap.size();
		EuAxisAssoc eaa = new EuAxisAssoc(eu, axis, axisNum, timeZone);
		eaa.setMin(low);
		eaa.setMax(high);
		eaa.setAutoAdjust(false);
		System.out.println("Predefined new axis [" 
			+ eaa.getAxisNum() + "] '" + nm + "' for EU: " + eu.toString() + " "
			+ eu.getFamily() + " " + eu.getMeasures());

		euAxisMap.put(eu.getAbbr(), eaa);
		axis.setAutoRangeIncludesZero(false);
		plot.setRangeAxis(axisNum, axis);

		if (position == 'l' || position == 'L')
		{
			plot.setRangeAxisLocation(axisNum, AxisLocation.BOTTOM_OR_LEFT);
		}
		else if (position == 'r' || position == 'R')
		{
			plot.setRangeAxisLocation(axisNum, AxisLocation.TOP_OR_RIGHT);
		}
		else
		{
			plot.setRangeAxisLocation(axisNum, 
			(axisNum % 2 == 0 ? AxisLocation.BOTTOM_OR_LEFT 
				: AxisLocation.TOP_OR_RIGHT));
		}
	}
	
	/**
	 * Walks the axes in axis-number order, since EuAxisAssoc compares by number. For each axis it
	 * fixes the range, then binds the series collection to a dataset and renderer at the same
	 * index as the axis.
	 */
	private void doPlot()
	{
		Collection<EuAxisAssoc> axesAssocCol = euAxisMap.values();
		ArrayList<EuAxisAssoc> axesAssocList = new ArrayList<EuAxisAssoc>();
		for(EuAxisAssoc eaa : axesAssocCol)
			axesAssocList.add(eaa);
		Collections.sort(axesAssocList);
		
		int tsNum = 0;
		for(EuAxisAssoc eaa : axesAssocList)
		{
			// Draw and label this axis and draw the collection of TS
			// using this axis.
			double min = eaa.getMin();
			double max = eaa.getMax();
			NumberAxis axis = eaa.getAxis();
			String euAbbr = eaa.getEu().getAbbr();
			// V, degC and degF get fixed ranges when the data lies strictly inside them; for
			// example, degC with min -5 and max 30 is shown from -30 to 50.
			if (euAbbr.equalsIgnoreCase("V")
			 && min > 5.0 && max < 20.0)
				axis.setRange(5.0, 20.0);
			else if (euAbbr.equalsIgnoreCase("degC")
			 && min > -30.0 && max < 50.0)
				axis.setRange(-30.0, 50.0);
			else if (euAbbr.equalsIgnoreCase("degF")
			 && min > -10.0 && max < 120.0)
				axis.setRange(-10.0, 120.0);
			else
			{
				// Otherwise a fifth of the span is added on each side: min 0 and max 100 give -20
				// to 120, while a flat series at 7 uses a pad of 1 and gives 6 to 8.
				double span = max - min;
				double buf = (span == 0.0) ? 1.0 : span / 5.0;
				axis.setRange(min - buf, max + buf);
				System.out.println("Set axis[" + eaa.getAxisNum() 
					+ "] range to " + (min-buf) + ", " + (max + buf));
			}
			
			TimeSeriesCollection tsc = eaa.getDataSet();
			int seriesCount = tsc.getSeriesCount();
			XYItemRenderer renderer =  new StandardXYItemRenderer();
			Color color = Color.black;
			for (int si = 0; si < seriesCount; si++)
			{
				// tsNum counts across all axes, so colors keep advancing instead of restarting at
				// blue on each axis.
				color = colorList[tsNum % colorList.length];
				renderer.setSeriesPaint(si, color);
				tsNum++;
			}
			
			plot.setDataset(eaa.getAxisNum(), tsc);
			plot.mapDatasetToRangeAxis(eaa.getAxisNum(), eaa.getAxisNum());
			plot.setRenderer(eaa.getAxisNum(), renderer);
			// With exactly one series, the axis label and tick labels take that series' color,
			// tying the axis to its line.
			if (seriesCount == 1)
			{
				axis.setLabelPaint(color);
				axis.setTickLabelPaint(color);
			}
		}
	}
}
