package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataFlag;
import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.TimeSeriesHelper;

import decodes.tsdb.CTimeSeries;

import ilex.gui.ColumnGroup;
import ilex.gui.GroupableTableHeader;
import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

/**
 * This is the main time series chart panel. This panel contains the chart panel
 * (Graph), and the "log" (table) panel.
 */

public class TimeSeriesChartPanel extends JPanel implements ChartMouseListener
{
	private String module = "TimeSeriesChartPanel";
	private CTimeSeries correctedTs;
	private TsCorrectionsPanel myParent;
	private TimeSeriesCollection[] datasets;
	private ChartPanelExt chartPanel;
	private TimeSeriesTableModel tableModel;
	private TimeSeriesChartPanelHelper tsChartPanelHelper;
	private JTable table;
	private JFreeChart theChart;
	private String timeZoneStr;
	private Limits limits;
	private long origMinDate, origMaxDate;
	private int moveCount = 0;
	private boolean selectingRowsFromGraph;

	// all the following labels are from the properties file
	private String dateTimeLabel;
	private String overwrittenLabel;
	private String valuesLabel;
	private String sourceLabel;
	private String metersLabel;
	private String limLabel;
	private String revLabel;
	private String chartXLabel;

	public TimeSeriesChartPanel(TsCorrectionsPanel parent,
		ResourceBundle labelDescriptions, String tsUnits, String timeZoneStrIn,
		Limits limitsIn)
	{
		super();

		this.myParent = parent;
		// A null or empty time zone falls back to UTC. That zone is used for the table model, the
		// minute buckets and the pan rounding.
		if (timeZoneStrIn != null && !timeZoneStrIn.equals(""))
		{
			timeZoneStr = timeZoneStrIn;
		}
		else
		{
			timeZoneStr = "UTC";
		}

		tsChartPanelHelper = new TimeSeriesChartPanelHelper(timeZoneStr);
		limits = limitsIn;
		selectingRowsFromGraph = false;
		setAllLabels(labelDescriptions);

		// called to create and set up the panel
		createChartTablePanel(tsUnits);
	}

	/**
	 * This method sets all the labels from the properties file.
	 * 
	 * @param labelDescriptions
	 */
	private void setAllLabels(ResourceBundle labelDescriptions)
	{
		dateTimeLabel = labelDescriptions
			.getString("TimeSeriesChartPanel.dateTimeLabel");
		overwrittenLabel = labelDescriptions
			.getString("TimeSeriesChartPanel.overwrittenLabel");
		valuesLabel = labelDescriptions
			.getString("TimeSeriesChartPanel.valuesLabel");
		sourceLabel = labelDescriptions
			.getString("TimeSeriesChartPanel.sourceLabel");
		metersLabel = labelDescriptions
			.getString("TimeSeriesChartPanel.metersLabel");
		limLabel = labelDescriptions.getString("TimeSeriesChartPanel.limLabel");
		revLabel = labelDescriptions.getString("TimeSeriesChartPanel.revLabel");
		chartXLabel = labelDescriptions
			.getString("TimeSeriesChartPanel.chartXLabel");
	}

	/**
	 * This method sets up the panel consisting of chart and table. In this
	 * method the chart, table model, and table are instantiated.
	 */
	public void createChartTablePanel(String tsUnits)
	{
		// chart and table panel
		this.setLayout(new BorderLayout());

		// creating the chart panel
		theChart = ChartFactory.createTimeSeriesChart("", // chart title
			chartXLabel, // domain axis label
			"( " + tsUnits + " )", // range axis label
			null, // data
			true, // legend
			true, // tool tips
			false); // urls

		// Creating another panel where will set the two panels
		JPanel content = new JPanel(new GridBagLayout());

		// Next we create a ChartPanel: a Java component for displaying a
		// JFreeChart object (the Chart is passed to the constructor)
		chartPanel = new ChartPanelExt(theChart);
		// The chart panel must be made before createChartTablePanel returns, because every later
		// update swaps a new chart into this same component.
		chartPanel.setRefreshBuffer(true);
		chartPanel.setPreferredSize(new java.awt.Dimension(600, 180));
		chartPanel.setMinimumSize(new java.awt.Dimension(600, 180));
		chartPanel.setDomainZoomable(true);
		chartPanel.setRangeZoomable(false);
		chartPanel.setTheJfreeChart(theChart);
		chartPanel.setParent(this);

		chartPanel.addChartMouseListener(this);

		Border border = BorderFactory.createCompoundBorder(BorderFactory
			.createEmptyBorder(4, 4, 4, 4), BorderFactory.createEtchedBorder());
		chartPanel.setBorder(border);

		// Setting chart panel in top
		content.add(chartPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 55, 7));

		// ------ end of chart panel creation ------ //

		// ------ creating data panel ------ //

		JPanel tablePanel = new JPanel(new BorderLayout());

		tablePanel.setPreferredSize(new java.awt.Dimension(400, 225));
		tablePanel.setMinimumSize(new java.awt.Dimension(400, 225));

		tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));

		tableModel = new TimeSeriesTableModel(this, timeZoneStr, tsUnits);

		table = new JTable(tableModel)
		{
			protected JTableHeader createDefaultTableHeader()
			{
				// The groupable header is what lets the column groups below put a shared caption
				// over columns 1-3 and 4-6.
				return new GroupableTableHeader(columnModel);
			}
		};

		SelectionListener listener = new SelectionListener(table);
		// The listener is on both the row and column selection models, so any change in the
		// selection clears the vertical lines.
		table.getSelectionModel().addListSelectionListener(listener);
		table.getColumnModel().getSelectionModel()
			.addListSelectionListener(listener);

		TableColumnModel cm = table.getColumnModel();
		// The table model must have at least 8 columns, or these column lookups throw.
		cm.getColumn(0).setMinWidth(120);
		ColumnGroup gOverwritten = new ColumnGroup(overwrittenLabel);
		gOverwritten.add(cm.getColumn(1));
		gOverwritten.add(cm.getColumn(2));
		gOverwritten.add(cm.getColumn(3));
		ColumnGroup gValues = new ColumnGroup(valuesLabel);
		gValues.add(cm.getColumn(4));
		gValues.add(cm.getColumn(5));
		gValues.add(cm.getColumn(6));
		cm.getColumn(7).setMinWidth(85);

		GroupableTableHeader header = (GroupableTableHeader) table
			.getTableHeader();
		header.addColumnGroup(gOverwritten);
		header.addColumnGroup(gValues);

		tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);

		// Setting table panel in bottom
		content.add(tablePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 55, 7));

		this.add(content, BorderLayout.CENTER);
	}

	/**
	 * This method updates the chart and data table panels. The first entry of
	 * the list is the corrected time series, the second the original one; the
	 * second entry is removed from the list.
	 * 
	 * @param ctsList
	 */

	public void updateChartTablePanel(ArrayList<CTimeSeries> ctsList)
	{
		// The list must hold at least two entries: index 0 the corrected series, index 1 the
		// original. The original is taken off the list so only the corrected series and any
		// further entries are plotted; the caller's list is changed.
		correctedTs = ctsList.get(0);
		CTimeSeries originalTs = ctsList.get(1);
		ctsList.remove(1);

		// This method creates the graph using jfreechart
		plotDataOnChart(ctsList);
		tableModel.setCTimeSeries(correctedTs, originalTs);
		tableModel.fireTableDataChanged();
	}

	private XYDataset createDataset(int index, String timeSeriesName,
		CTimeSeries tsIn, boolean sameEngUnits)
	{
		String namePlusEuAbbr = timeSeriesName;

		// create an empty time series
		TimeSeries series = new TimeSeries(namePlusEuAbbr, Minute.class);

		TimeZone timezone = TimeZone.getTimeZone(timeZoneStr);

		// adding samples to series object
		series.clear();
		for (int i = 0; i < tsIn.size(); i++)
		{
			TimedVariable tv = tsIn.sampleAt(i);
			try
			{
				// Samples with both 0x1000 and 0x2000 flag bits set are not
				// plotted

				int flags = tv.getFlags();
				// Both flag bits must be set to skip a sample; a sample with only one of them is
				// still plotted.
				if ((flags & DataFlag.REV_LEVEL_MASK) == DataFlag.RL_REJECTED)
				{
					continue;
				}
				double value = tv.getDoubleValue();
				Date timestamp = tv.getTime();
				// Samples are bucketed to the minute in the panel time zone. addOrUpdate keeps
				// only the last sample that falls in the same minute.
				series.addOrUpdate(new Minute(timestamp, timezone), value);
			}
			catch (NoConversionException e)
			{
				// A sample with no numeric value is logged and skipped, so one bad sample does not
				// stop the plot.
				Logger.instance().log(Logger.E_WARNING, e.toString());
			}
		}
		// With sameEngUnits the series is added to the existing collection at index, so that slot
		// must already have been made by an earlier call with false. Otherwise a new collection
		// replaces whatever was at index.
		if (sameEngUnits)
		{
			datasets[index].addSeries(series);
			return datasets[index];
		}
		else
		{
			datasets[index] = new TimeSeriesCollection(timezone);
			datasets[index].addSeries(series);
			return datasets[index];
		}
	}

	private void plotDataOnChart(ArrayList<CTimeSeries> ctsList)
	{
		// Limits are reread for the corrected series before the axis bounds and markers are worked
		// out from them.
		readLimits(correctedTs.getSDI());
		double limitsMax = tsChartPanelHelper.findMaxLimits(limits);
		double limitsMin = tsChartPanelHelper.findMinLmits(limits);

		// The helper's running max and min are reset so bounds from the last plot do not carry
		// over.
		tsChartPanelHelper.resetTsMainMaxMin();

		// creating a time series graph
		theChart = ChartFactory.createTimeSeriesChart("", // chart title
			chartXLabel, // domain axis label
			"( " + correctedTs.getUnitsAbbr() + " )", // range axis label
			null, // data
			true, // legend
			true, // tool tips
			false); // urls

		// A new chart is built on every update and swapped into the panel. Anything set on the old
		// chart, such as zoom, markers or datasets, is dropped.
		chartPanel.setChart(theChart);

		// This is for setting the plot that is passed to mouse listener
		// in the chart panel instance
		chartPanel.setTheJfreeChart(theChart);
		chartPanel.setParent(this);
		chartPanel.cleanSelectedArea();

		// With no corrected samples the chart stays empty. datasets, the limit markers and
		// origMinDate/origMaxDate then keep their values from the last update.
		if (correctedTs.size() == 0)
		{
			return;
		}

		// datasets for the multiple time series lines
		XYDataset[] xyDatasets = new XYDataset[ctsList.size()];
		HashMap<String, Integer> dataHashMap = new HashMap<String, Integer>();

		// setting up the size of datasets array
		datasets = new TimeSeriesCollection[ctsList.size()];

		// configuring the date time format
		SimpleDateFormat df1 = new SimpleDateFormat("ddMMMyyyy HH:mm");
		df1.setTimeZone(TimeZone.getTimeZone(timeZoneStr));
		DecimalFormat numFormat = new DecimalFormat("###0.00");

		for (int i = 0; i < ctsList.size(); i++)
		{
			CTimeSeries tempTs = ctsList.get(i);
			if (tempTs.size() != 0)
			{
				String timeSeriesName = tempTs.getDisplayName();
				// Only the first entry with the corrected series' units sets up dataset 0, the
				// plot's default renderer and the range axis label.
				if (correctedTs.getUnitsAbbr().equals(tempTs.getUnitsAbbr()) &&
					i == 0)
				{
					xyDatasets[i] = createDataset(i, timeSeriesName + " ("
						+ tempTs.getUnitsAbbr() + ")", tempTs, false);

					theChart.getXYPlot().setDataset(xyDatasets[i]);
					XYPlot p = theChart.getXYPlot();
					p.getRangeAxis().setLabel(
						" ( " + tempTs.getUnitsAbbr() + " )");

					tsChartPanelHelper.setYRangeAxisBoundaries(
						(NumberAxis) p.getRangeAxis(), limitsMax, limitsMin,
						TimeSeriesHelper.getMaxValue(1, tempTs),
						TimeSeriesHelper.getMinValue(0, tempTs));

					XYLineAndShapeRenderer rr = null;
					XYItemRenderer renderer = p.getRenderer();

					// setting tooltip generator to display the date and time
					// in a
					// particular format
					renderer.setToolTipGenerator(new StandardXYToolTipGenerator(
						"{0}: ({1}, {2})", df1, numFormat));
					// series colors
					renderer.setSeriesPaint(i, Color.black);
					if (renderer instanceof XYLineAndShapeRenderer)
					{
						rr = (XYLineAndShapeRenderer) renderer;
						setRender(rr);
					}
					// If the default renderer is not an XYLineAndShapeRenderer, rr stays null and
					// null is set as the renderer for this index.
					p.setRenderer(i, rr);
				}
				else
				// further series with the corrected ts units share dataset 0
				if (correctedTs.getUnitsAbbr().equals(tempTs.getUnitsAbbr()) &&
					i > 0)
				{
					xyDatasets[0] = createDataset(0, timeSeriesName + " ("
						+ tempTs.getUnitsAbbr() + ")", tempTs, true);

					XYPlot p = theChart.getXYPlot();
					tsChartPanelHelper.setYRangeAxisBoundaries(
						(NumberAxis) p.getRangeAxis(), limitsMax, limitsMin,
						TimeSeriesHelper.getMaxValue(1, tempTs),
						TimeSeriesHelper.getMinValue(0, tempTs));

					theChart.getXYPlot().setDataset(0, xyDatasets[0]);
				}
				else
				{
					// series with other units get a dataset and range axis
					// per units, shared by later series with the same units
					Integer indexOfEngUnits = dataHashMap.get(tempTs
						.getUnitsAbbr());
					if (indexOfEngUnits == null)
					{
						dataHashMap.put(tempTs.getUnitsAbbr(), i);
						xyDatasets[i] = createDataset(i,
							timeSeriesName + " (" + tempTs.getUnitsAbbr() + ")",
							tempTs, false);
						XYPlot p = theChart.getXYPlot();
						NumberAxis axis2 = new NumberAxis(" ( "
							+ tempTs.getUnitsAbbr() + " )");
						axis2.setAutoRangeIncludesZero(false);

						// The lower bound snaps down to a round step: 0, 10, 50, 100, 500, 1000,
						// 5000 or 10000. For example a minimum of 742 becomes 500 and 12 becomes
						// 10. A minimum of 0 or below is left as is.
						double tsMin = TimeSeriesHelper.getMinValue(0, tempTs);
						if (tsMin > 10000.)
						{
							tsMin = 10000.;
						}
						else if (tsMin > 5000.)
						{
							tsMin = 5000.;
						}
						else if (tsMin > 1000.)
						{
							tsMin = 1000.;
						}
						else if (tsMin > 500.)
						{
							tsMin = 500.;
						}
						else if (tsMin > 100.)
						{
							tsMin = 100.;
						}
						else if (tsMin > 50.)
						{
							tsMin = 50.;
						}
						else if (tsMin > 10.)
						{
							tsMin = 10.;
						}
						else if (tsMin > 0.)
						{
							tsMin = 0.;
						}

						// The span above the snapped minimum is stretched by 10%. For example min
						// 500 and max 900 give a top of (900 - 500) * 1.1 + 500 = 940. If max is
						// not above min, the range is left as min to max.
						double tsMax = TimeSeriesHelper.getMaxValue(1, tempTs);
						if (tsMax > tsMin)
							tsMax = (tsMax - tsMin) * 1.1 + tsMin;

						System.out.println("Setting axis for "
							+ tempTs.getUnitsAbbr() + ", tsMin=" + tsMin
							+ ", tsMax=" + tsMax);
						axis2.setRange(tsMin, tsMax);

						p.setDataset(i, xyDatasets[i]);
						p.setRangeAxis(i, axis2);
						// Without this mapping the series would be scaled against axis 0, the
						// corrected series' units, and not its own axis.
						p.mapDatasetToRangeAxis(i, i);

						XYLineAndShapeRenderer rr = null;
						XYItemRenderer renderer = new XYLineAndShapeRenderer();

						// setting tooltip generator to display the date and
						// time
						// in a
						// particular format
						renderer.setToolTipGenerator(new StandardXYToolTipGenerator(
							"{0}: ({1}, {2})", df1, numFormat));
						if (renderer instanceof XYLineAndShapeRenderer)
						{
							rr = (XYLineAndShapeRenderer) renderer;
							setRender(rr);
						}
						p.setRenderer(i, rr);

					}
					else
					{
						// when engg units are same as the temp ts units except
						// the orig. ts units, in that case we should not add
						// the
						// y axis and set the dataset after getting index of the
						// map.

						int indexForEngUnits = indexOfEngUnits.intValue();
						xyDatasets[indexForEngUnits] = createDataset(
							indexForEngUnits, timeSeriesName + " ("
								+ tempTs.getUnitsAbbr() + ")", tempTs, true);

						XYPlot p = theChart.getXYPlot();
						tsChartPanelHelper.setYRangeAxisBoundaries(
							(NumberAxis) p.getRangeAxis(indexForEngUnits),
							limitsMax, limitsMin,
							TimeSeriesHelper.getMaxValue(1, tempTs),
							TimeSeriesHelper.getMinValue(0, tempTs));

						theChart.getXYPlot().setDataset(indexForEngUnits,
							xyDatasets[indexForEngUnits]);

					}
				}
			}
		}

		// Set the limit lines if they were found
		XYPlot p = theChart.getXYPlot();
		// Old range markers are cleared before the limit markers are added again, so limit lines
		// do not pile up.
		p.clearRangeMarkers();
		tsChartPanelHelper.setMarkers(p, limits);

		p = theChart.getXYPlot();
		NumberAxis a = (NumberAxis) p.getRangeAxis();
		a.setAutoRangeIncludesZero(false);

		tsChartPanelHelper.setXDateAxis(p, correctedTs);
		// The corrected ts is used to find the first and last date.
		TimedVariable tvFrom = correctedTs.sampleAt(0);
		if (tvFrom != null)
			origMinDate = tvFrom.getTime().getTime() - TimeSeriesChartPanelHelper.DATE_MARGIN;
		TimedVariable tvTo = correctedTs.sampleAt(correctedTs.size() - 1);
		if (tvTo != null)
			origMaxDate = tvTo.getTime().getTime() + TimeSeriesChartPanelHelper.DATE_MARGIN;
	}

	private void setRender(XYLineAndShapeRenderer rr)
	{
		if (myParent.getPlotDots().isSelected())
		{
			rr.setBaseShapesVisible(true);
			rr.setShapesFilled(true);
		}
		else
		{
			rr.setBaseShapesVisible(false);
			rr.setShapesFilled(false);

		}
	}

	private void readLimits(int dataId)
	{
		limits = myParent.readLimitsObj(dataId);
	}

	/*--------------------------------------------
	 *  chartPanel events should be mapped from here
	---------------------------------------------*/

	public void zoomInDomainAxis(double y)
	{
		clearGraphVerticalLines();
		clearTableSelection();
		chartPanel.zoomInDomain(0, y);
		theChart.fireChartChanged();
	}

	public void zoomOutDomainAxis(double y)
	{
		clearGraphVerticalLines();
		clearTableSelection();
		chartPanel.zoomOutDomain(0, y);
		theChart.fireChartChanged();
	}

	/**
	 * This method passes the direction(either left or right) of the arrows.
	 * "right" moves to the right, any other value to the left.
	 * 
	 * @param move
	 */
	public void leftRightArrows(String move)
	{
		clearGraphVerticalLines();
		clearTableSelection();

		XYPlot plot = theChart.getXYPlot();
		DateAxis da = (DateAxis) plot.getDomainAxis();

		// lets get minimum and maximum date from the axis
		long minDate = da.getMinimumDate().getTime();
		long maxDate = da.getMaximumDate().getTime();

		// calculating the current domain range from the current minimum and
		// maximum dates
		long currentDrange = maxDate - minDate;

		long newMinDate = 0;
		long newMaxDate = 0;

		if (move.equalsIgnoreCase("right"))
		{
			// Each press pans by half the visible span. For example a 10-hour view moves 5 hours.
			newMinDate = minDate + (currentDrange / 2);
			newMaxDate = maxDate + (currentDrange / 2);
		}
		else
		{
			newMinDate = minDate - (currentDrange / 2);
			newMaxDate = maxDate - (currentDrange / 2);
		}

		// A bound that would go past the data range is held at that limit, and moveCount counts
		// how many times that has happened in a row.
		if (newMinDate < origMinDate)
		{
			newMinDate = origMinDate;
			moveCount++;
		}
		else if (move.equalsIgnoreCase("left"))
		{
			moveCount = 0;
		}

		if (newMaxDate > origMaxDate)
		{
			newMaxDate = origMaxDate;
			moveCount++;
		}
		else if (move.equalsIgnoreCase("right"))
		{
			moveCount = 0;
		}

		// Once moveCount goes past 1, the axis is no longer moved. Panning the opposite way resets
		// the count and lets the axis move again.
		if (moveCount <= 1)
		{
			da.setMinimumDate(new Date(newMinDate));
			da.setMaximumDate(new Date(newMaxDate));
		}
	}

	/**
	 * This method passes the direction(either left or right) of the arrows.
	 * "right" moves to the right, any other value to the left.
	 * 
	 * @param move
	 */
	public void leftRightArrows1(String move)
	{
		// Notification is turned off while first and last are set, then one axis change event is
		// sent at the end, so the chart is redrawn only once.
		theChart.setNotify(false);
		XYPlot plot = theChart.getXYPlot();
		PeriodAxis xAxis = (PeriodAxis) plot.getDomainAxis();
		xAxis.configure();

		Class c = xAxis.getAutoRangeTimePeriodClass();
		TimeZone timeZone = TimeZone.getTimeZone(timeZoneStr);

		RegularTimePeriod firstRTP = xAxis.getFirst();
		RegularTimePeriod lastRTP = xAxis.getLast();

		Date firstDate = firstRTP.getStart();
		Date lastDate = lastRTP.getEnd();

		System.out.println("min date = " + firstDate);
		System.out.println("max date = " + lastDate);

		System.out.println("min date in milli= " + firstDate.getTime());
		System.out.println("max date in milli = " + lastDate.getTime());

		// lets get minimum and maximum date from the axis
		long minDate = firstRTP.getFirstMillisecond();
		long maxDate = lastRTP.getLastMillisecond();

		System.out.println("min date = " + minDate);
		System.out.println("max date = " + maxDate);

		// calculating the current domain range from the current minimum and
		// maximum dates
		long currentDrange = maxDate - minDate;

		long newMinDate = 0;
		long newMaxDate = 0;

		if (move.equalsIgnoreCase("right"))
		{
			newMinDate = minDate + (currentDrange / 2);
			newMaxDate = maxDate + (currentDrange / 2);
		}
		else
		{
			newMinDate = minDate - (currentDrange / 2);
			newMaxDate = maxDate - (currentDrange / 2);
		}

		long origFirstTime = origMinDate;
		if (newMinDate < origFirstTime)
		{
			newMinDate = origFirstTime;
		}
		long origLastTime = origMaxDate;
		if (newMaxDate > origLastTime)
		{
			newMaxDate = origLastTime;
		}

		System.out.println("new min date = " + new Date(newMinDate));
		System.out.println("new max date = " + new Date(newMaxDate));

		RegularTimePeriod rtpF = RegularTimePeriod.createInstance(c,
			new Date(newMinDate), timeZone);
		RegularTimePeriod rtpL = RegularTimePeriod.createInstance(c,
			new Date(newMaxDate), timeZone);

		xAxis.setFirst(rtpF);
		xAxis.setLast(rtpL);

		theChart.setNotify(true);

		theChart.getXYPlot().axisChanged(
			new AxisChangeEvent(theChart.getXYPlot().getDomainAxis()));
	}

	/**
	 * This returns the total number of selected rows
	 * 
	 * @return
	 */
	public int getSelectedRowCount()
	{
		return table.getSelectedRowCount();
	}

	/**
	 * This returns an array of selected rows
	 * 
	 * @return
	 */
	public int[] getSelectedRows()
	{
		return table.getSelectedRows();
	}

	/**
	 * @return the selected table rows in the form of timed variable objects
	 */
	public TimedVariable[] getSelectedTimedVariables()
	{
		int[] idx = table.getSelectedRows();
		TimedVariable[] ret = new TimedVariable[idx.length];
		for (int i = 0; i < idx.length; i++)
			ret[i] = tableModel.getTimedVariableAt(idx[i]);
		return ret;
	}

	/**
	 * This returns the timed variable of the given table row
	 * 
	 * @param r
	 * @return
	 */
	
	public TimedVariable getTimedVariableAt(int r)
	{
		return tableModel.getTimedVariableAt(r);
	}

	public TimedVariable getTimedVariableByDate(Date dateIn)
	{
		return tableModel.getTimedVariableByDate(dateIn);
	}

	public void refreshTable()
	{
		clearGraphVerticalLines();
		tableModel.fireTableDataChanged();
	}

	/**
	 * This method updates the original value of the edit/overwrite dialogs.
	 * 
	 * @param timeStamp
	 * @param value
	 * @param newVal
	 * @param flags
	 * @param newFlags
	 * @param sourceId
	 */
	public void setOriginalTimedVariableAt(Date timeStamp, double value,
		double newVal, int flags, int newFlags, int sourceId)
	{
		tableModel.setOriginalTimedVariableAt(timeStamp, value, newVal, flags,
				newFlags, sourceId);
	}

	public CTimeSeries getCorrectedTs()
	{
		return tableModel.getCorrectedTs();
	}

	public CTimeSeries getOriginalTs()
	{
		return tableModel.getOriginalTs();
	}

	public TimedVariable findTvOnOriginal(TimedVariable tv)
	{
		return tableModel.findTvOnOriginal(tv);
	}

	private void selectTableRows(int index)
	{
		if (index != -1)
		{
			table.addRowSelectionInterval(index, index);
		}
	}

	/**
	 * bridge between the tscorrections panel and time series chart panel
	 * 
	 * @param minD
	 * @param maxD
	 */
	public void selectTRowsBasedOnDate(long minD, long maxD)
	{
		// This flag stays true after the rows are added, and the SelectionListener keeps the
		// vertical lines while it is set. The flag is only cleared through
		// setSelectingRowsFromGraph.
		selectingRowsFromGraph = true;
		ArrayList<Integer> indexes = tableModel.getTimeVariableByDRange(minD,
			maxD);
		for (Integer indx : indexes)
		{
			table.addRowSelectionInterval(indx, indx);
		}
	}

	public void clearTableSelection()
	{
		table.clearSelection();
	}

	public void clearGraphVerticalLines()
	{
		chartPanel.cleanSelectedArea();
	}

	public String getDateTimeLabel()
	{
		return dateTimeLabel;
	}

	public String getOverwrittenLabel()
	{
		return overwrittenLabel;
	}

	public String getValuesLabel()
	{
		return valuesLabel;
	}

	public String getSourceLabel()
	{
		return sourceLabel;
	}

	public String getMetersLabel()
	{
		return metersLabel;
	}

	public String getLimLabel()
	{
		return limLabel;
	}

	public String getRevLabel()
	{
		return revLabel;
	}

	// getters and setters

	public TsCorrectionsPanel getMyParent()
	{
		return myParent;
	}

	public Limits getLimits()
	{
		return limits;
	}

	public JFreeChart getTheChart()
	{
		return theChart;
	}

	public void chartMouseMoved(ChartMouseEvent event)
	{

	}

	public void chartMouseClicked(ChartMouseEvent event)
	{

	}

	public boolean isSelectingRowsFromGraph()
	{
		return selectingRowsFromGraph;
	}

	public void setSelectingRowsFromGraph(boolean selectingRowsFromGraph)
	{
		this.selectingRowsFromGraph = selectingRowsFromGraph;
	}

	/**
	 * inner class to handle table row selections
	 */
	public class SelectionListener implements ListSelectionListener
	{
		JTable table;

		SelectionListener(JTable table)
		{
			this.table = table;
		}

		public void valueChanged(ListSelectionEvent e)
		{
			// Remove the selected vertical lines from the graph if a row is
			// selected
			if (selectingRowsFromGraph == false)
				clearGraphVerticalLines();
		}
	}
}
