package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.DataFlag;
import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.tsdb.BadTimeSeriesException;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbIoException;

import ilex.gui.DateTimeCalendar;
import ilex.util.AsciiUtil;
import ilex.util.Logger;
import ilex.var.TimedVariable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.XYPlot;

public class TsCorrectionsPanel extends JPanel
{
	/** For logging. */
	private String module = "TsCorrectionsPanel";
	/** AppID of the corrections application */
	private int appId;
	
	/** User name for which this application was started. */
	private String userName;
	
	private final char KEYBOARDENTRY = 'K';
	private final char INTERPOLATE = 'I';
	
	private TsCorrectionsPanelHelper tsCorrectionsHelper;
	
	private Stack<Operation> opStack;
	private Stack<Operation> redoStack;
	
	private Limits limitsObj;
    private boolean hasChanged;
    private String computedFromMsg;
    
    private ResourceBundle labelDescriptions;
	
	private DataDescriptor dataDescriptor;
	private TempestTsdb tsDb;
	private CTimeSeries correctedTs;
	private CTimeSeries originalTs;
	
	// keeps track how many times zooming in or zooming out occurs
	private static double zoomCounter; 
	/** True when user checks Plot with Data Points check box*/
	public boolean dataPoints;
	/** Is used when user reaches range boundaries available in the TS DB */
	private long tRangeToSearch; // in milliseconds
	/** TRUE when user presses left arrow key in the chart */
	private boolean leftArrowPressed;
	/** TRUE when user presses right arrow key in the chart */
	private boolean rightArrowPressed;
	
    private TsCorrectionsFrame myParent;
    
    private BorderLayout mainBorderLayout = new BorderLayout();
    private BorderLayout mainPanelBorderLayout = new BorderLayout();
    private JPanel mainPanel = new JPanel();
    private TitledBorder mainPanelTitledBorder;
    
    private JPanel topPanel = new JPanel();
    private BorderLayout topBorderLayout = new BorderLayout();
    private JPanel labelPanel = new JPanel();
    private FlowLayout labelFlowLayout = new FlowLayout();
    private JLabel timeSeriesLabel = new JLabel();
    
    private JPanel timePlotRefPanel = new JPanel();
    private GridBagLayout timePlotRefGridBagLayout = new GridBagLayout();
    
    private JPanel timeRangePanel = new JPanel();
    private TitledBorder timeRangeTitledBorder;
    private JButton plotButton = new JButton();
    private GridBagLayout timeRangeGridBagLayout = new GridBagLayout();
    private DateTimeCalendar dateTimeCalendarFrom;
    private DateTimeCalendar dateTimeCalendarTo;
    private JCheckBox plotDataPoints;
    private ReferencePointPanel refPointPanel;
    
    private ChartZoomInOutButtonsPanel chartZoomInOutButtonsPanel;
    
    private JPanel chartPanel = new JPanel();
    private GridBagLayout chartPanelGridBagLayout = new GridBagLayout();
    private TimeSeriesChartPanel timeSeriesChartPanel;
    
    private CorrectionsControlButtonsPanel controlButtonsPanel;
    
    private JPanel chartTableZoomsPanel = new JPanel();
    private GridBagLayout chartTableZoomsPanelGridBagLayout = new GridBagLayout();
    
    private ValuesPlotInChartPanel valuesPlotInChartPanel;
    private JPanel centerPanelRight = new JPanel();
    private GridBagLayout centerPanelRightGridBagLayout = new GridBagLayout();
    
    private JPanel centerPanel = new JPanel();
    private GridBagLayout centerPanelGridBagLayout = new GridBagLayout();
    
    private ChartOperationsButtonsPanel chartOperationsButtonsPanel;
    
    private String timeSeriesName;
	private String timeRangePanelTitle;
	private String timeRangeFrom;
	private String timeRangeTo;
	private String plotButtonLabel;
	
	private String saveChangesLabel;
	private String plotsWithDotsLabel;
	private String selectRowWarning;
	private String warningLabel;
	private String enterCorrectVal;
	private String addConsVal;
	private String userInputErrorMsg;
	private String errorLabel;
	private String selectedTVMsgPart1;
	private String selectedTVMsgPart2;
	private String selectedTVMsgPart3;
	private String selectOptionLabel;
	private String dateErrorMsg;

	/**
	 * Contructor
	 * @param labelDescriptionsIn translatable messages shown to user
	 * @param parent TsCorrectionsFrame class
	 */
    public TsCorrectionsPanel(ResourceBundle labelDescriptionsIn, TsCorrectionsFrame parent)
    {
    	labelDescriptions = labelDescriptionsIn;
    	
    	myParent = parent;
    	timeSeriesName = myParent.getTimeSeriesName();
    	dataDescriptor = myParent.getDataDescriptor();
    	tsDb = TsCorrectionsFrame.getTsDb();
    	
    	// zoomCounter is static, so this reset also affects every other instance of this panel.
    	zoomCounter = 0.0;
    	tRangeToSearch = 0;
    	leftArrowPressed = false;
    	rightArrowPressed = false;
    	hasChanged = false;
    	dataPoints = false;
    	
    	tsCorrectionsHelper = new TsCorrectionsPanelHelper(tsDb, labelDescriptions);
    	userName = tsCorrectionsHelper.getLogOnUserName();
        appId = tsCorrectionsHelper.getAppIdByCorrectionsName();
        // The limits are loaded here for the chart and are read again after value-changing
        // operations.
        limitsObj = readLimitsObj(dataDescriptor.getDataId());
        opStack  = new Stack<Operation>();
        redoStack = new Stack<Operation>();
        
        // The computed-from message is fetched once. A null or empty message means no confirmation
        // is asked before changes.
        computedFromMsg = checkIfComputedVal(dataDescriptor);
        setAllLabels(labelDescriptions);
        
        // Both calendars and the chart use UTC, so all date comparisons in this class are in UTC
        // milliseconds.
        String timeZoneStr = "UTC";
        // initial 'from' date is midnight of the previous day
		long MS_PER_DAY = 24 * 60 * 60 * 1000L;
		// Days since the epoch minus one, scaled back to milliseconds, gives UTC midnight of the
		// previous day. For example, at 1,000,000,000 ms the integer division gives day 11, so the
		// start is 10 × 86,400,000 = 864,000,000 ms.
		Date yesterdayMidnight = new Date((System.currentTimeMillis() / MS_PER_DAY - 1) * MS_PER_DAY);
        
        dateTimeCalendarFrom = new DateTimeCalendar(timeRangeFrom, yesterdayMidnight, "dd MMM yyyy", timeZoneStr);
		dateTimeCalendarTo = new DateTimeCalendar(timeRangeTo, new Date(), "dd MMM yyyy", timeZoneStr);
		
		refPointPanel = new ReferencePointPanel(this, labelDescriptions, dataDescriptor.getDataId());
		
		chartZoomInOutButtonsPanel = new ChartZoomInOutButtonsPanel(this, labelDescriptions);
		
		String units = dataDescriptor.getUnitsAbbr();
		timeSeriesChartPanel = new TimeSeriesChartPanel(this, labelDescriptions, units,
			timeZoneStr, limitsObj);
		
		valuesPlotInChartPanel = new ValuesPlotInChartPanel(this, labelDescriptions);
		valuesPlotInChartPanel.setRejectedTextField("");
		valuesPlotInChartPanel.setMissingTextField("");
		valuesPlotInChartPanel.setRedCriticalTextField("");
		valuesPlotInChartPanel.setYellowWarningTextField("");
		valuesPlotInChartPanel.setGreenGoodTextField("");
		
		chartOperationsButtonsPanel = new ChartOperationsButtonsPanel(this, labelDescriptions);
		
		controlButtonsPanel = new CorrectionsControlButtonsPanel(this, labelDescriptions);
		
        try
        {
        	// A layout failure is only printed; the panel is still constructed.
        	jbInit();
        }
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
    }
    
    /** Set all label descriptions*/
    private void setAllLabels(ResourceBundle labelDescriptions)
    {
    	timeRangePanelTitle = labelDescriptions.getString("TsCorrectionsPanel.timeRangePanelTitle");
        timeRangeFrom = TsCorrectionsFrame.getGenericLabels().getString("fromLabel");
		timeRangeTo = TsCorrectionsFrame.getGenericLabels().getString("toLabel");
		plotButtonLabel = labelDescriptions.getString("TsCorrectionsPanel.plotButtonLabel");
		
		saveChangesLabel = TsCorrectionsFrame.getGenericLabels().getString("saveChangesLabel");
		plotsWithDotsLabel = labelDescriptions.getString("TsCorrectionsPanel.plotWithDotsLabel");
		
		selectRowWarning = labelDescriptions.getString("TsCorrectionsPanel.selectRowWarning");
		warningLabel = TsCorrectionsFrame.getGenericLabels().getString("warningLabel");
		
		enterCorrectVal = labelDescriptions.getString("TsCorrectionsPanel.enterCorrectVal");
		addConsVal = labelDescriptions.getString("TsCorrectionsPanel.addConstVal");
		userInputErrorMsg = labelDescriptions.getString("TsCorrectionsPanel.userInputErrorMsg");
		errorLabel = TsCorrectionsFrame.getGenericLabels().getString("errorLabel");
		
		selectedTVMsgPart1 = labelDescriptions.getString("TsCorrectionsPanel.selectedTVMsgPart1");
		selectedTVMsgPart2 = labelDescriptions.getString("TsCorrectionsPanel.selectedTVMsgPart2");
		selectedTVMsgPart3 = labelDescriptions.getString("TsCorrectionsPanel.selectedTVMsgPart3");
		selectOptionLabel = TsCorrectionsFrame.getGenericLabels().getString("selectOptionLabel");
		
		dateErrorMsg = labelDescriptions.getString("TsCorrectionsPanel.dateErrorMsg");
    }
    
    private void jbInit()
        throws Exception
    {
    	
    	timeSeriesLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    	timeSeriesLabel.setText(timeSeriesName);
    	
    	labelPanel.setLayout(labelFlowLayout);
    	labelPanel.add(timeSeriesLabel);
    	
    	topPanel.setLayout(topBorderLayout);
        topPanel.add(labelPanel, BorderLayout.NORTH);
        
        timeRangePanel.setMinimumSize(new Dimension(150, 130));
        timeRangePanel.setPreferredSize(new Dimension(150, 130));
        timeRangePanel.setLayout(timeRangeGridBagLayout);
        timeRangeTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),
    				timeRangePanelTitle);
        timeRangePanel.setBorder(timeRangeTitledBorder);
        
        timeRangePanel.add(dateTimeCalendarFrom.getDateTimePanel(), new GridBagConstraints(0,0, 2, 1, 1.0, 1.0, 
            	GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3,1,0,0), 55, 1));
        timeRangePanel.add(dateTimeCalendarTo.getDateTimePanel(), new GridBagConstraints(0,1, 2, 1, 1.0, 1.0, 
        	GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,16,10,0), 55, 1));
        
        timeRangePanel.add(plotButton, new GridBagConstraints(0,2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
			GridBagConstraints.HORIZONTAL, new Insets(0, 40, 5, 0), 0, 0));
		
		plotButton.setText(plotButtonLabel);
        plotButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 plotButton_actionPerformed(e);
             }
    	});
		
		plotDataPoints = new JCheckBox(plotsWithDotsLabel);
		plotDataPoints.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// The checkbox re-plots only after a series has been plotted.
            	if(ifTsHasData())
            	{
                 plotWithDataPoints_actionPerformed(e);
            	}
             }
    	});
    	timeRangePanel.add(plotDataPoints, new GridBagConstraints(1,2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
			GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 57, 7));
    	
    	timePlotRefPanel.setLayout(timePlotRefGridBagLayout);
    	timePlotRefPanel.add(timeRangePanel, new GridBagConstraints(0,0, 1, 1, 1.0, 1.0, 
    		GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3,1,0,0), 55, 1));
    	timePlotRefPanel.add(refPointPanel, new GridBagConstraints(2,0, 1, 1, 1.0, 1.0, 
    		GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3,0,0,0), 0, 1));
    	
    	topPanel.add(timePlotRefPanel, BorderLayout.CENTER);
    	
		// center panel is created: it is panel where TS Corrections will take place.
    	
        chartPanel.setLayout(chartPanelGridBagLayout);
        chartPanel.add(timeSeriesChartPanel, new GridBagConstraints(0, 0, 1, 3, 1.0, 1.0, 
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 57, 7));
            
        chartTableZoomsPanel.setLayout(chartTableZoomsPanelGridBagLayout);
        chartTableZoomsPanel.add(chartZoomInOutButtonsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 57, 3));
        chartTableZoomsPanel.add(chartPanel, new GridBagConstraints(0, 1, 1, 3, 1.0, 1.0, 
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 57, 7));
            
        centerPanelRight.setLayout(centerPanelRightGridBagLayout);
        centerPanelRight.setMinimumSize(new Dimension(310, 440));
        centerPanelRight.add(valuesPlotInChartPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(25, 0, 10, 5), 33, 0));
        centerPanelRight.add(chartOperationsButtonsPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(30, 0, 0, 5), 55, 7));
            
        centerPanel.setLayout(centerPanelGridBagLayout);
        centerPanel.add(chartTableZoomsPanel, new GridBagConstraints(0, 0, 1, 3, 1.0, 1.0, 
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 55, 7));
        centerPanel.add(centerPanelRight, new GridBagConstraints(1, 0, 1, 3, 1.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 33, 7));
    	
    	mainPanelTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),
    			"");
    	mainPanel.setBorder(mainPanelTitledBorder);
        mainPanel.setLayout(mainPanelBorderLayout);
        mainPanel.setMinimumSize(new Dimension(723, 760));
		mainPanel.setPreferredSize(new Dimension(723, 760));
		mainPanel.add(topPanel, BorderLayout.NORTH);
		mainPanel.add(centerPanel, BorderLayout.CENTER);
		
    	setLayout(mainBorderLayout);
		add(mainPanel, BorderLayout.CENTER);
		add(controlButtonsPanel, BorderLayout.SOUTH);
    	
		setMinimumSize(new Dimension(763, 760));
		setPreferredSize(new Dimension(763, 760));
    }
    
    /**
	This is a callback method used by DateTimeCalendar when
	someone presses the 'today' button to ensure that the 'to'
	date is in agreement with the 'from'.
	@param from the selected 'from' date.
	*/ 
	public void setFromDate(Date from)
	{
		// A null date is ignored, so the calendar keeps its previous value.
		if(from != null)
		{
			dateTimeCalendarFrom.setDate(from);
		}
	}

	/**
	This is a callback method used by DateTimeCalendar when
	someone presses the 'from' button to ensure that the 'from'
	date is in agreement with the 'to'.
	@param to the selected 'to' date.
	*/ 
	public void setToDate(Date to)
	{
		// A null date is ignored, so the calendar keeps its previous value.
		if(to != null)
		{
			dateTimeCalendarTo.setDate(to);
		}
	}
    
    private void plotWithDataPoints_actionPerformed(ActionEvent event)
    {
    	plotAndRescaled();
    }
    
    private void plotAndRescaled()
    {
    	XYPlot plot = timeSeriesChartPanel.getTheChart().getXYPlot();
    	DateAxis da = (DateAxis)plot.getDomainAxis();
    	long minDate = da.getMinimumDate().getTime();
    	long maxDate = da.getMaximumDate().getTime();
    	tRangeToSearch = 0;
    	leftArrowPressed = false;
    	rightArrowPressed = false;
    	dataPoints = true;
		// Re-plotting clears the arrow-key state and the search range, so no range widening
		// happens here.
		createTSToPlot(dateTimeCalendarFrom.getDate(), dateTimeCalendarTo.getDate());
    	
		// Only a zoomed-in view needs restoring; at zero the freshly plotted full range is kept.
		if(zoomCounter > 0)
    	{
    		// Replays the zoom-in steps in 0.5 increments up to the stored counter. For example, a
    		// counter of 1.0 calls zoomInDomainAxis with 0.0, 0.5 and 1.0. Re-plotting resets the
    		// axis, so this restores the user's zoom level.
    		for(double i = 0.0; i <= zoomCounter; i += 0.5)
    		{
    			timeSeriesChartPanel.zoomInDomainAxis(i);
    		}
    		plot = timeSeriesChartPanel.getTheChart().getXYPlot();
    		da = (DateAxis)plot.getDomainAxis();
    		// The domain bounds read before re-plotting are put back, so the visible window stays
    		// where the user had it.
    		da.setMinimumDate(new Date(minDate));
    		da.setMaximumDate(new Date(maxDate));
    	}
    }
    
    private void plotButton_actionPerformed(ActionEvent event)
    {
    	// A new plot starts unzoomed and without data-point markers.
    	tRangeToSearch = 0;
    	zoomCounter = 0;
    	leftArrowPressed = false;
    	rightArrowPressed = false;
    	dataPoints = false;
		createTSToPlot(dateTimeCalendarFrom.getDate(), dateTimeCalendarTo.getDate());
    }
    
    /**
     * This method is used to create TS to show in chart. It is called when "Plot" button 
     * is pressed as well when  Check Box plot with data points is checked.
     * @param fromDate begin time range
     * @param toDate end time range
     */
    private void createTSToPlot(Date fromDate, Date toDate)
    {
    	// A missing date leaves the chart unchanged without a message; reversed dates show an
    	// error instead.
    	if(fromDate == null || toDate == null)
    	{
    		return;
    	}
    	else if(fromDate.getTime() > toDate.getTime())
    	{
    		JOptionPane.showMessageDialog(this, dateErrorMsg, "Error!", JOptionPane.ERROR_MESSAGE);
    		return;
    	}
    	
    	ArrayList<CTimeSeries> ctsList = new ArrayList<CTimeSeries>();
		
		try
		{
			// The table's current series are taken before the database read replaces correctedTs
			// and originalTs.
			CTimeSeries cTsFromTable = timeSeriesChartPanel.getCorrectedTs();
			CTimeSeries cTsOrigFromTable = timeSeriesChartPanel.getOriginalTs();
			
			createCorrectOriginalTsFromDb(ctsList, fromDate, toDate);
			
			// This must run after the database read, because it clamps the calendars to the first
			// and last samples actually returned. If the 'from' date is earlier than the first
			// sample, it becomes that sample's time; the 'to' date is clamped the same way.
			checkFromAndToDates();
			
			// Table edits are merged only after the fresh read. Otherwise the database values
			// would overwrite the edited samples.
			mergeCorrectedTimeSeries(cTsFromTable);
			mergeOriginalTimeSeries(cTsOrigFromTable);
			
			setNumberOfValuesInChart(correctedTs);
			
			ArrayList<DataDescriptor> dds = refPointPanel.getRefPointTableModel().getAllDataDescriptorsInList();

			for(DataDescriptor dd : dds)
			{				
				// Each reference-point series is read over the requested dates as given, not over
				// any widened dates.
				CTimeSeries refPointTs = new CTimeSeries(dd.getDataId(), dd.getIntervalCode(),
					dd.getStatisticsCode());
				
				tsDb.fillTimeSeriesWithRejected(refPointTs, fromDate, toDate);
	
				ctsList.add(refPointTs);
			}
			
			// The list order is corrected first, then original, then the reference points. The
			// chart panel receives them in that order.
			timeSeriesChartPanel.updateChartTablePanel(ctsList);
			
		}
		catch (DbIoException ex)
		{
			Logger.instance().failure(module + " Can not read Time Series from the "
				+ "Database " + ex.getMessage());
			JOptionPane.showMessageDialog(this, AsciiUtil.wrapString(ex.toString(), 80),
				"Error!", JOptionPane.ERROR_MESSAGE);
		}
		catch (BadTimeSeriesException ex)
		{
			String msg = module + " Can not read Time Series from the "
					 + "Database " + ex.getMessage();
			Logger.instance().failure(msg);
			System.err.println(msg);
			ex.printStackTrace(System.err);
			JOptionPane.showMessageDialog(this, AsciiUtil.wrapString(ex.toString(), 80),
				"Error!", JOptionPane.ERROR_MESSAGE);
		}
    }
    
    /**
     * This method creates both corrected and original time series and adds them to the list. 
     * Data is read from the database. 
     * @param ctsList ArrayList<CTimeSeries> that is created
     * @param fromDateIn begin time that comes from DateTimeCalendar panel
     * @param toDateIn end time that comes from DateTimeCalendar panel
     * @throws DbIoException database exception when data is read
     * @throws BadTimeSeriesException database exception when data is read
     */
    private void createCorrectOriginalTsFromDb(ArrayList<CTimeSeries> ctsList, Date fromDateIn,
		Date toDateIn) throws DbIoException, BadTimeSeriesException
    {
    	Date fromDate = fromDateIn;
    	Date toDate = toDateIn;
    	
		correctedTs = new CTimeSeries(dataDescriptor.getDataId(), dataDescriptor.getIntervalCode(),
			dataDescriptor.getStatisticsCode());
		
		tsDb.fillTimeSeriesWithRejected(correctedTs, fromDate, toDate);
		
		// A nonzero search range widens the read when the window around the current time holds
		// only one sample, or none, which leaves both times at 0. Half the range is added on the
		// side the arrow key points to.
		if(tRangeToSearch > 0)
		{
			TimedVariable tvFrom = correctedTs.sampleAt(0);
			long firstTsTime = 0;
			long lastTsTime = 0;
			
			if(tvFrom != null)
			{
		    	firstTsTime = tvFrom.getTime().getTime();
			}
			
			TimedVariable tvTo = correctedTs.sampleAt(correctedTs.size() - 1);
			
			if(tvTo != null)
			{
		    	lastTsTime = tvTo.getTime().getTime();
			}
			
			// With the left arrow, the 'to' end moves forward by half the search range from the
			// single sample, and the series is read again. For example, a range of 2 h moves 'to'
			// 1 h past that sample.
			if(firstTsTime == lastTsTime && leftArrowPressed == true)
			{
				toDate = new Date(lastTsTime + tRangeToSearch/2);
			    dateTimeCalendarTo.setDate(toDate);
			    tsDb.fillTimeSeriesWithRejected(correctedTs, fromDate, toDate);
			}
			else if(firstTsTime == lastTsTime && rightArrowPressed == true)
			{
				fromDate = new Date(firstTsTime - tRangeToSearch/2);
			    dateTimeCalendarFrom.setDate(fromDate);
			    tsDb.fillTimeSeriesWithRejected(correctedTs, fromDate, toDate);
			}
		}

		ctsList.add(correctedTs);
		
		originalTs = new CTimeSeries(dataDescriptor.getDataId(), dataDescriptor.getIntervalCode(),
			dataDescriptor.getStatisticsCode());
		
		// The original series is read over the possibly widened dates, so it covers the same span
		// as the corrected one.
		tsDb.fillOriginalTimeSeries(originalTs, fromDate, toDate);
		ctsList.add(originalTs);
    }
    
    /**
     * Method merges corrected time series from table panel and corrected time series from database.
     */
    private void mergeCorrectedTimeSeries(CTimeSeries cTsFromTable)
    {
    	// Unsaved table edits are folded in only while changes are pending. After a save or when
    	// nothing has changed, the database read alone is used.
    	if(cTsFromTable == null || hasChanged == false)
    	{
    		return;
    	}
    	
    	for(int i = 0; i< cTsFromTable.size(); i++)
		{
			TimedVariable tvFromTable = cTsFromTable.sampleAt(i);
			
			// Each table sample is added to the series read from the database, so edited values
			// take part in the new plot.
			correctedTs.addSample(tvFromTable);
		}
		
		TimedVariable tvFrom = correctedTs.sampleAt(0);
		TimedVariable tvTo = correctedTs.sampleAt(correctedTs.size() - 1);
		
		if(tvFrom == null || tvTo == null)
		{
			return;
		}
		
		long dateFrom = dateTimeCalendarFrom.getDate().getTime();
		long dateTo = dateTimeCalendarTo.getDate().getTime();
		
		// The calendars are left alone when they already match the span of the merged series.
		if(dateFrom == tvFrom.getTime().getTime() && dateTo == tvTo.getTime().getTime())
		{
			return;
		}
		
		if(tvFrom != null)
		{
			dateTimeCalendarFrom.setDate(tvFrom.getTime());
		}
		if(tvTo != null)
		{
			dateTimeCalendarTo.setDate(tvTo.getTime());
		}
    }
    
    /**
     * Method merges original time series from table panel and original time series from database.
     */
    private void mergeOriginalTimeSeries(CTimeSeries cTsOrigFromTable)
    {
    	// Follows the same rule as the corrected-series merge: nothing is merged unless there are
    	// unsaved changes.
    	if(cTsOrigFromTable == null || hasChanged == false)
    	{
    		return;
    	}
    	
		for(int i = 0; i< cTsOrigFromTable.size(); i++)
		{
			TimedVariable tvFromTable = cTsOrigFromTable.sampleAt(i);
			
			originalTs.addSample(tvFromTable);
		}
    }
 
    /**
     * Checks whether new dates in the calendars are outside the range available in the TS DB.
     */
    private void checkFromAndToDates()
    {
    	long dateFrom = dateTimeCalendarFrom.getDate().getTime();
    	TimedVariable tvFrom = correctedTs.sampleAt(0);
    	
    	// An empty series leaves the 'from' calendar as the user set it.
    	if(tvFrom == null)
    	{
    		// do nothing
    		;
    	}
    	else if(dateFrom < tvFrom.getTime().getTime())
    	{
    		dateTimeCalendarFrom.setDate(tvFrom.getTime());
    	}
    	
    	long dateTo = dateTimeCalendarTo.getDate().getTime();
    	TimedVariable tvTo = correctedTs.sampleAt(correctedTs.size() - 1);
    	
    	// An empty series leaves the 'to' calendar as the user set it.
    	if(tvTo == null)
    	{
    		// do nothing
    		;
    	}
    	else if(dateTo > tvTo.getTime().getTime())
    	{
    		dateTimeCalendarTo.setDate(tvTo.getTime());
    	}
    }
    
    /**
     * This method calls helper function to set number of values in the chart.
     * @param correctedTs time series
     */
    private void setNumberOfValuesInChart(CTimeSeries correctedTs)
    {
    	if(ifTsHasData())
    	{
    		tsCorrectionsHelper.setNumberOfValuesInChart(correctedTs, this);
    	}
    }
    
    /**
     * Shows the number of values of each kind plotted in the chart.
     */
    public void setNumsPlotInChart(int reject, int missing, int red, int yellow, int green)
    {
    	valuesPlotInChartPanel.setRejectedTextField(""+reject);
		valuesPlotInChartPanel.setMissingTextField(""+missing);
		valuesPlotInChartPanel.setRedCriticalTextField(""+red);
		valuesPlotInChartPanel.setYellowWarningTextField(""+yellow);
		valuesPlotInChartPanel.setGreenGoodTextField(""+green);
    }
    
    /**
     * Called when left arrow is pressed in the chart panel.
     */
    public void leftArrowPressed()
    {
    	if(ifTsHasData())
    	{
    		timeSeriesChartPanel.leftRightArrows("left");
    	}
    }
    
    /**
     * Called when right arrow is pressed in the chart panel.
     */
    public void rightArrowPressed()
    {
    	if(ifTsHasData())
    	{
    		timeSeriesChartPanel.leftRightArrows("right");
    	}
    }
    
    /**
     * This method returns current time range in milliseconds of Time Series.
     * @return time between the first and the last sample
     */
    private long getTsCurrentTimeRange()
    {
    	long firstTsTime = 0;
	    long lastTsTime = 0;
	    long currentTimeRange = 0;
	    
		TimedVariable tvFrom = correctedTs.sampleAt(0);
		if(tvFrom != null)
		{
	    	firstTsTime = tvFrom.getTime().getTime();
		}
		
		TimedVariable tvTo = correctedTs.sampleAt(correctedTs.size() - 1);
		if(tvTo != null)
		{
	    	lastTsTime = tvTo.getTime().getTime();
		}
		
		// Returns 0 for an empty series or a single sample, because both times then stay equal.
		currentTimeRange = lastTsTime - firstTsTime;
    	
    	return currentTimeRange;
    }
    
    /**
     * This method is called when Zoom In button is pressed in chart panel. 
     */
    public void zoomInPressed()
    {
    	if(ifTsHasData())
    	{
			// Each zoom-in step raises the counter by 0.5. Re-plotting later replays the steps up
			// to this value.
			zoomCounter += 0.5;
			timeSeriesChartPanel.zoomInDomainAxis(zoomCounter);
    	}
    }
    
    /**
     * This method is called when Zoom Out button is pressed in chart panel. 
     */
    public void zoomOutPressed()
    {
    	// Zooming out stops at a counter of zero, so the counter never goes negative.
    	if(ifTsHasData() && zoomCounter > 0)
    	{
			zoomCounter -= 0.5;
			timeSeriesChartPanel.zoomOutDomainAxis(zoomCounter);
    	}
    }
    
    /**
     * This method will check whether a Time Series is empty or not.
     * @return true if a Time Series contains data.  
     */
    private boolean ifTsHasData()
    {
    	// Many actions do nothing until a plot has filled correctedTs with at least one sample.
    	if(correctedTs == null || correctedTs.size() <= 0)
		{
			return false;
		}
		
		return true;
    }
    
    /**
     * This method calls the following methods:
     * <ul>
     * <li> Gets selected rows and time series variables from the table panel.</li>
     * <li> Applies according equations to selected values, creates operation and pushes it onto 
     * the operation stack.</li>
     * <li> Resets limit flags and refreshes table.</li>
     * <ul>
     * This is called when Interpolate button is pressed. 
     */
    public void interpolatePressed()
    {
    	if(ifTsHasData())
    	{
			int[] rows;
			rows = getSelectedRows();
			
			if(rows == null)
			{
				return;
			}
			
			if(modifyComputedVal() == false)
			{
				return;
			}

			TimedVariable[] tvList = getSelectedTimedVariable(true);
			
			if(tvList == null)
			{
				return;
			}
			
			// The redo stack is cleared only once the operation is certain to run. A cancelled
			// dialog therefore keeps redo history intact.
			clearRedoStack();
			
			// The source id records who made the change and how: by interpolation here, or by
			// keyboard entry for Correct and Add Const.
			int sourceId = tsCorrectionsHelper.getSourceId(userName, appId, INTERPOLATE);
			InterpolateOp interpolateOp = new InterpolateOp(tvList, timeSeriesChartPanel,
				sourceId);
			
			// The operation is applied before it is pushed, so the undo stack holds only
			// operations that have been performed.
			interpolateOp.doOp();
			
			pushOnOpStack(interpolateOp);
			
			// Limit flags are recomputed after any change of value. Reject, Revert, Reviewed and
			// Approved skip this step.
			resetLimitFlags();
			
			timeSeriesChartPanel.refreshTable();
			
			// The plot is redrawn with the zoom kept. The Reviewed and Approved operations only
			// refresh the table.
			plotAndRescaled();
    	}
    }
    
    /**
     * This method calls the following methods:
     * <ul>
     * <li> Gets selected rows and time series variables from the table panel.</li>
     * <li> Applies according equations to selected values, creates operation and pushes it onto 
     * the operation stack.</li>
     * <li> Resets limit flags and refreshes table.</li>
     * <ul>
     * This is called when Correct button is pressed. 
     */
    public void correctPressed()
    {
    	if(ifTsHasData())
    	{
			int[] rows;
			rows = getSelectedRows();
			
			if(rows == null)
			{
				return;
			}
			
			if(modifyComputedVal() == false)
			{
				return;
			}
	
			TimedVariable[] tvList = getSelectedTimedVariable(true);
			
			if(tvList == null)
			{
				return;
			}
			
			Double newValue =  getNewValueFromUser(enterCorrectVal);
			
			if(newValue == null)
			{
				return;
			}
			
			clearRedoStack();
			
			int sourceId = tsCorrectionsHelper.getSourceId(userName, appId, KEYBOARDENTRY);
			CorrectOp correctOp = new CorrectOp(tvList, timeSeriesChartPanel, newValue, sourceId);
			
			correctOp.doOp();	
			
			pushOnOpStack(correctOp);
			
			resetLimitFlags();
			
			timeSeriesChartPanel.refreshTable();
			
			plotAndRescaled();
    	}
    }
    
    /**
     * This method calls the following methods:
     * <ul>
     * <li> Gets selected rows and time series variables from the table panel.</li>
     * <li> Applies according equations to selected values, creates operation and pushes it onto 
     * the operation stack.</li>
     * <li> Refreshes table.</li>
     * <ul>
     * This is called when Reject button is pressed. 
     */
    public void rejectPressed()
    {
    	if(ifTsHasData())
    	{
			int[] rows;
			rows = getSelectedRows();
			
			if(rows == null)
			{
				return;
			}

			TimedVariable[] tvList = getSelectedTimedVariable(true);
			
			if(tvList == null)
			{
				return;
			}
			
			clearRedoStack();
			
			RejectOp rejectOp = new RejectOp(tvList, timeSeriesChartPanel);
			
			rejectOp.doOp();
			
			pushOnOpStack(rejectOp);
			
			timeSeriesChartPanel.refreshTable();
			
			plotAndRescaled();
    	}
    }
    
    /**
     * This method calls the following methods:
     * <ul>
     * <li> Gets selected rows and time series variables from the table panel.</li>
     * <li> Applies according equations to selected values, creates operation and pushes it onto 
     * the operation stack.</li>
     * <li> Resets limit flags and refreshes table.</li>
     * <ul>
     * This is called when AddConst button is pressed. 
     */
    public void addConstPressed()
    {
    	if(ifTsHasData())
    	{
			int[] rows;
			rows = getSelectedRows();
			
			if(rows == null)
			{
				return;
			}
	
			if(modifyComputedVal() == false)
			{
				return;
			}
			
			TimedVariable[] tvList = getSelectedTimedVariable(true);
			
			if(tvList == null)
			{
				return;
			}
			
			// Constant to be added to all selected values
			Double newValue =  getNewValueFromUser(addConsVal);
			
			// Adding zero would change nothing, so it is treated like a cancel and no operation is
			// recorded.
			if(newValue == null || newValue.doubleValue() == 0)
			{
				return;
			}
			
			clearRedoStack();
			
			int sourceId = tsCorrectionsHelper.getSourceId(userName, appId, KEYBOARDENTRY);
			
			AddConstOp addConstOp = new AddConstOp(tvList, timeSeriesChartPanel, newValue, 
				sourceId);
			
			addConstOp.doOp();
			
			pushOnOpStack(addConstOp);
			
			resetLimitFlags();
			
			timeSeriesChartPanel.refreshTable();
			
			plotAndRescaled();
    	}
    }
    
    /**
     * This method calls the following methods:
     * <ul>
     * <li> Gets selected rows and time series variables from the table panel.</li>
     * <li> Applies according equations to selected values, creates operation and pushes it onto 
     * the operation stack.</li>
     * <li> Refreshes table.</li>
     * <ul>
     * This is called when Revert button is pressed. 
     */
    public void revertPressed()
    {
    	if(ifTsHasData())
    	{
			int[] rows;
			rows = getSelectedRows();
			
			if(rows == null)
			{
				return;
			}
			
			TimedVariable[] tvList = getSelectedTimedVariable(true);
			
			if(tvList == null)
			{
				return;
			}
			
			clearRedoStack();
			
			RevertOp revertOp = new RevertOp(tvList, timeSeriesChartPanel);
			
			revertOp.doOp();
			
			pushOnOpStack(revertOp);
			
			timeSeriesChartPanel.refreshTable();
			
			plotAndRescaled();
    	}
    }
    
    /**
     * This method calls the following methods:
     * <ul>
     * <li> Gets selected rows and time series variables from the table panel.</li>
     * <li> Applies according equations to selected values, creates operation and pushes it onto 
     * the operation stack.</li>
     * <li> Refreshes table.</li>
     * <ul>
     * This is called when Reviewed button is pressed. 
     */
    public void reviewedPressed()
    {
    	if(ifTsHasData())
    	{
			int[] rows;
			rows = getSelectedRows();
			
			if(rows == null)
			{
				return;
			}
			
			// Review marks may be applied to samples that are already approved, so no approval
			// check is made.
			TimedVariable[] tvList = getSelectedTimedVariable(false);
			
			if(tvList == null)
			{
				return;
			}
			
			clearRedoStack();
			
			ReviewedOp reviewedOp = new ReviewedOp(tvList, timeSeriesChartPanel);
			
			reviewedOp.doOp();
			
			pushOnOpStack(reviewedOp);
			
			timeSeriesChartPanel.refreshTable();
    	}
    }
    
    /**
     * This method calls the following methods:
     * <ul>
     * <li> Gets selected rows and time series variables from the table panel.</li>
     * <li> Applies according equations to selected values, creates operation and pushes it onto 
     * the operation stack.</li>
     * <li> Refreshes table.</li>
     * <ul>
     * This is called when Approved button is pressed. 
     */
    public void approvedPressed()
    {
    	if(ifTsHasData())
    	{
			int[] rows;
			rows = getSelectedRows();
			
			if(rows == null)
			{
				return;
			}
			
			// Approval skips the already-approved check for the same reason.
			TimedVariable[] tvList = getSelectedTimedVariable(false);
			
			if(tvList == null)
			{
				return;
			}
	
			clearRedoStack();
			
			ApprovedOp approvedOp = new ApprovedOp(tvList, timeSeriesChartPanel);
			
			approvedOp.doOp();
			
			pushOnOpStack(approvedOp);
			
			timeSeriesChartPanel.refreshTable();
    	}
    }
    
    /**
     * Obtain selected row(s) from the table panel of the corrections application.
     * @return array of selected row indexes, or null (after warning the user) if no row is selected.
     */
    private int[] getSelectedRows()
    {
    	int[] rows;
		rows = timeSeriesChartPanel.getSelectedRows();
		
		// An empty selection warns the user and returns null, which every caller takes as "stop".
		if(rows.length == 0)
		{
			JOptionPane.showMessageDialog(this, selectRowWarning, warningLabel, 
				JOptionPane.WARNING_MESSAGE);
			return null;
		}
		return rows;
    }
    
    /**
     * Obtain selected row(s) from the table panel of the corrections application.
     * @param checkApproved true if we check whether a quality code of a Timed Time Series 
     * is already approved by another user
     * @return Array of TimedVariables.
     */
    private TimedVariable[] getSelectedTimedVariable(boolean checkApproved)
    {
    	// Timestamps in the approval message are formatted in UTC to match the calendars.
    	SimpleDateFormat df = new SimpleDateFormat("ddMMMyyyy, HH:mm");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
	
		TimedVariable[] tvList = timeSeriesChartPanel.getSelectedTimedVariables();
		
		StringBuffer approveErrMsg = new StringBuffer();
		int countApproved = 0;
		for(TimedVariable tv : tvList)
		{
			int flags = tv.getFlags();
			// approved quality code
			if((flags & DataFlag.REV_LEVEL_MASK) == DataFlag.RL_APPROVED)
			{
				Date timestamp = tv.getTime();
				approveErrMsg.append(selectedTVMsgPart1+" "+df.format(timestamp)+"\n");
				countApproved++;
			}
		}
		
		// Reviewed and Approved pass false, so they go ahead even on samples that are already
		// approved.
		if(checkApproved && approveErrMsg.length() > 0)
		{
			approveErrMsg.append(selectedTVMsgPart2);
			
			// When only some selected samples are approved, the user may go on with all of them.
			// When every selected sample is approved, an error is shown and the operation stops.
			if(countApproved < tvList.length)
			{
				approveErrMsg.append(selectedTVMsgPart3);
				
				// Only Yes returns the list. No and closing the dialog both cancel the operation.
				int r = JOptionPane.showConfirmDialog(this, approveErrMsg.toString(), 
					selectOptionLabel,
					JOptionPane.YES_NO_OPTION);
				
				if(r == JOptionPane.CANCEL_OPTION)
				{
					return null; // do nothing
				}else if(r == JOptionPane.YES_OPTION)
				{
					return tvList; 
				}
				else if(r == JOptionPane.NO_OPTION)
				{
					return null;
				}
				else  // X pressed
				{
					approveErrMsg = null;
					return null;
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, approveErrMsg.toString(), "Error!", 
					JOptionPane.ERROR_MESSAGE);
				return null;	
			}
		}
		else
		{
			return tvList; 
		}
    }
    
    /**
     * This method will prompt user to enter new value 
     * @return a double value.
     */
    private Double getNewValueFromUser(String msgToDisplay)
    {
    	String newValue = JOptionPane.showInputDialog(this, msgToDisplay);
		
    	// Null means the dialog was cancelled. Blank or unparsable text also returns null, and
    	// only unparsable text shows an error.
    	if(newValue == null) // user press cancel button
    	{
    		return null;
    	}
    	
    	double doubleVal = 0;
    	newValue = newValue.trim();
    	
    	if(newValue.equals(""))
    	{
    		return null;
    	}
    		
    	try
    	{
    		doubleVal = Double.parseDouble(newValue);
    	}
    	catch (NumberFormatException ex)
    	{
    		JOptionPane.showMessageDialog(this, userInputErrorMsg, errorLabel, 
    			JOptionPane.ERROR_MESSAGE);
    		return null;
    	}
    	
    	return new Double(doubleVal);
    }
    
    /**
     * This method will give an user the option either to continue with operation or not if 
     * a time series is comuted from other time series (i.e. is a computed value).
     * @return true if user wants to continue.
     */
    private boolean modifyComputedVal()
    {
    	// No computed-from message means the series is not computed, so the operation goes ahead
    	// without asking.
    	if(computedFromMsg == null || computedFromMsg.length() <= 0)
    	{
    		return true;
    	}
    	
	 	// Only Yes lets the change go ahead; No or closing the dialog stops it.
	 	int r = JOptionPane.showConfirmDialog(this, computedFromMsg, selectOptionLabel,
	 		JOptionPane.YES_NO_OPTION);
	 	
		if(r == JOptionPane.CANCEL_OPTION)
		{
			return false; // do nothing
		}else if(r == JOptionPane.YES_OPTION)
		{
			return true;
		}
		else if(r == JOptionPane.NO_OPTION)
		{
			return false;
		}
		else  // X pressed
		{
			return false; // do nothing
		}
    }
    
    /**
     * Obtains the message shown to the user if a time series is computed from other
     * time series (i.e. is a computed value).
     * @param dd DataDescriptor of current time series
     * @return informative message
     */
    private String checkIfComputedVal(DataDescriptor dd)
    {
    	return tsCorrectionsHelper.checkIfComputedVal(dd);
    }
    
    /**
     * This method will read Limits object for one time series. 
     * @param dataId
     * @return limits object.  
     */
    public Limits readLimitsObj(int dataId)
    {
    	return tsCorrectionsHelper.readLimitsObj(dataId);	
    }
    
    /**
     * This method will reset all limit flags in time series table panel.   
     */
    private void resetLimitFlags()
    {
    	// The limits are read again from the database each time, not taken from the copy loaded in
    	// the constructor.
    	limitsObj = readLimitsObj(dataDescriptor.getDataId());
    	
		tsCorrectionsHelper.resetTsLimitFlags(limitsObj, dataDescriptor, timeSeriesChartPanel);
    }
    
    /**
     * Called when save button is pressed.  
     */
    public void savePressed()
    {
    	saveChanges();
    }
    
    /**
     * Calls methods to store both corrected and original time series data into the TSDB.
     * @return false if function fails.
     */
    private boolean saveChanges()
    {
    	// The series to save come from the chart panel, which holds the edited values. They
    	// replace the fields filled from the last database read.
    	correctedTs = timeSeriesChartPanel.getCorrectedTs();
		originalTs = timeSeriesChartPanel.getOriginalTs();
		
		try
		{
			if(correctedTs != null)
			{
				tsDb.saveTimeSeries(correctedTs);
			}
			

			if(originalTs != null)
			{
				tsDb.saveOriginalTimeSeries(originalTs);
			}
		}
		catch (DbIoException ex)
		{
			Logger.instance().failure(module + " Can not write Time Series to the "
				+ "Database " + ex.getMessage());
			JOptionPane.showMessageDialog(this, AsciiUtil.wrapString(ex.toString(), 80),
				"Error!", JOptionPane.ERROR_MESSAGE);
			return false;		
		}
		catch (BadTimeSeriesException ex)
		{
			Logger.instance().failure(module + " Can not write Time Series to the "
				+ "Database " + ex.getMessage());
			JOptionPane.showMessageDialog(this, AsciiUtil.wrapString(ex.toString(), 80),
				"Error!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// hasChanged is cleared only after both writes succeed. A failure leaves it set, so
		// closing still prompts.
		hasChanged = false;
		return true;
    }
    
    /**
     * This method will push an operation on operation stack and change a flag
     * hasChanged to TRUE.  
     * @param op operation class (i.e. Correct operation)
     */
    private void pushOnOpStack(Operation op)
    {
    	// Pushing an operation is what marks the panel as changed and enables the save prompt on
    	// close.
    	if(opStack != null)
    	{
    		opStack.push(op);
    		hasChanged = true;
    	}
    }
    
    /**
     * Clears a redo stack.
     */
    private void clearRedoStack()
    {
    	if(redoStack != null)
    	{
    		redoStack.clear();
    	}
    }
    
    /**
     * This method will get last operation from the operation stack, calls undo method 
     * in an operation and refreshes a table panel.
     */
    public void undoPressed()
    {
    	if(!opStack.empty())
    	{
    		Operation lastOperation = opStack.pop();
    		lastOperation.undo();
    		// Undo still counts as an unsaved change, so closing will prompt to save.
    		hasChanged = true;
    		
    		if(redoStack != null)
    		{
    			// The undone operation moves to the redo stack. A new operation clears that stack.
    			redoStack.push(lastOperation);
    		}
    		
    		// Only operations that change values need the limit flags recomputed after undo.
    		if((lastOperation instanceof CorrectOp) ||
    			(lastOperation instanceof InterpolateOp) ||
    			(lastOperation instanceof AddConstOp))
    		{
    			resetLimitFlags();
    		}

    		timeSeriesChartPanel.refreshTable();
    		
    		plotAndRescaled();
    	}
    }
    
    /**
     * This method will get last operation from the redo stack, calls redo method 
     * in an operation and refreshes a table panel.
     */
    public void redoPressed()
    {
    	if(!redoStack.empty())
    	{
    		Operation lastOperation = redoStack.pop();
    		lastOperation.redo();
    		hasChanged = true;
    		
    		// The redone operation goes back onto the undo stack, which also marks the panel as
    		// changed.
    		pushOnOpStack(lastOperation);
    		
    		// As with undo, only value-changing operations need their limits recomputed.
    		if((lastOperation instanceof CorrectOp) ||
        			(lastOperation instanceof InterpolateOp) ||
        			(lastOperation instanceof AddConstOp))
        	{
        			resetLimitFlags();
        	}

    		timeSeriesChartPanel.refreshTable();
    		
    		plotAndRescaled();
    	}
    }
    
    /**
     * Called when Refresh button is pressed; does nothing.
     */
    public void refreshPressed()
    {
    	
    }
    
    /**
     * This method is called when Close button is pressed. User is prompted whether to save 
     * or discard changes of corrected time series.
     */
    public void closePressed()
    {
    	// Without pending changes, the panel closes without prompting.
    	if(hasChanged == true)
    	{
	    	int r = JOptionPane.showConfirmDialog(this, saveChangesLabel);
			// Cancel or closing the dialog aborts the close. No falls through and discards the
			// changes.
			if(r == JOptionPane.CANCEL_OPTION || r == JOptionPane.CLOSED_OPTION)
			{
				return;
			}
			else if(r == JOptionPane.YES_OPTION)
			 {
				// A failed save keeps the window open, so the edits are not lost.
				if(!saveChanges())
				{
					return;
				}
			} else if(r == JOptionPane.NO_OPTION)
			{
				; // do nothing
			}
    	}
		
		myParent.closePressed(); 
    }
    
    /**
     * Get class name.
     */
    public String getEntityName() {
        return "TsCorrectionsPanel";
    }

	/**
	 * @return the myParent
	 */
	public TsCorrectionsFrame getMyParent()
	{
		return myParent;
	}

	/**
	 * @return the tsDb
	 */
	public TempestTsdb getTsDb()
	{
		return tsDb;
	}

	/**
	 * @return the dateTimeCalendarTo
	 */
	public DateTimeCalendar getDateTimeCalendarTo()
	{
		return dateTimeCalendarTo;
	}

	/**
	 * @return the dateTimeCalendarFrom
	 */
	public DateTimeCalendar getDateTimeCalendarFrom()
	{
		return dateTimeCalendarFrom;
	}

	/**
	 * @return the plotDots
	 */
	public JCheckBox getPlotDots()
	{
		return plotDataPoints;
	}

}
