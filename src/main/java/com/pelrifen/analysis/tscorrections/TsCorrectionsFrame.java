/*
 * A window that hosts a TsCorrectionsPanel for one time series, titled with a localized label
 * followed by "site display name-series name". The constructor builds the panel, sizes and centres
 * the window, and shows it. It also stores the database handle and the generic label bundle in
 * static fields, which other classes read through getTsDb and getGenericLabels, so each new frame
 * replaces them for everyone. The window's close button is routed to the panel's closePressed, and
 * this frame's closePressed disposes the window.
 */
package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.util.DecodesSettings;

import ilex.util.LoadResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class TsCorrectionsFrame  extends JFrame
{
	private String frameTitle;
	private String timeSeriesName;
    boolean packFrame = false;
	static Frame theFrame = null;
	private boolean exitOnClose = true;
	private JPanel contentPane;
    private BorderLayout mainBorderLayout = new BorderLayout();

	private TsCorrectionsPanel tsCorrectionsPanel;
	private DataDescriptor dataDescriptor;
	private static TempestTsdb tsDb;
	private static ResourceBundle genericLabels;

	public TsCorrectionsFrame(TempestTsdb tsDbIn, DataDescriptor dataDescriptorIn)
	{
		// A static assignment: this replaces the handle seen by every frame and by table models
		// created afterwards.
		tsDb = tsDbIn;
		dataDescriptor = dataDescriptorIn;
		// dataDescriptor and its site must be non-null here.
		timeSeriesName = dataDescriptor.getSite().getDisplayName()+"-"+dataDescriptor.getTsName();
        DecodesSettings settings = DecodesSettings.instance();
		ResourceBundle labelDescriptions = LoadResourceBundle.getLabelDescriptions("com/pelrifen/resources/tsedit", settings.language);
	  	genericLabels = LoadResourceBundle.getLabelDescriptions("com/pelrifen/resources/generic", settings.language);
	  	frameTitle = labelDescriptions.getString("TsCorrectionsFrame.FrameTitle");
	  	// set the title and add the timeseries name
	  	frameTitle += " " + timeSeriesName; 
	  	tsCorrectionsPanel = new TsCorrectionsPanel(labelDescriptions,this);
	  	try
	  	{
	  		jbInit();
	  	}
	  	catch(Exception ex)
	  	{
	  		ex.printStackTrace();
	  	}
	  	//Validate frames that have preset sizes
	  	//Pack frames that have useful preferred size info, e.g. from their layout
	  	if (packFrame)
	  	{
	  		pack();
	  	}
	  	else
	  	{
	  		validate();
	  	}
	  	//Center the window
	  	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	  	Dimension frameSize = getSize();
	  	// Each dimension is clamped to the screen so the centring offsets are never negative; a
	  	// height of 860 on a 768-pixel screen becomes 768, giving a vertical offset of 0.
	  	if (frameSize.height > screenSize.height)
	  	{
	  		frameSize.height = screenSize.height;
	  	}
	  	if (frameSize.width > screenSize.width)
	  	{
	  		frameSize.width = screenSize.width;
	  	}
	  	setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	  	setVisible(true);
    	// The close button does not dispose the window directly; windowClosing hands the request
    	// to the panel's closePressed.
    	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
         addWindowListener(new WindowAdapter() {
             public void windowClosing(WindowEvent e) {
                 xpressed();
            }
         });
	}
	
	public void setExitOnClose(boolean tf)
	{
		exitOnClose = tf;
	}
	
	public void setTsCorrectionsFromDate(Date from)
	{
		if(tsCorrectionsPanel != null)
			tsCorrectionsPanel.setFromDate(from);
	}
	
	public void setTsCorrectionsToDate(Date to)
	{
		if(tsCorrectionsPanel != null)
			tsCorrectionsPanel.setToDate(to);
	}
	
    private void jbInit() throws Exception {
        contentPane = (JPanel)this.getContentPane();
        contentPane.setLayout( mainBorderLayout );
        // Fixed initial size of 763 by 860 pixels, used because the frame is validated rather than
        // packed.
        this.setSize(new Dimension(763, 860));
        this.setTitle(frameTitle);
        contentPane.add(tsCorrectionsPanel, BorderLayout.CENTER);

    }
  
    public void closePressed()
    {

        this.exitFrame();
    }
    
    private void xpressed()
	{
    	tsCorrectionsPanel.closePressed();
    }
    
    private void exitFrame() {
       this.dispose();
    }

	public String getTimeSeriesName() {
		return timeSeriesName;
	}

	public void setTimeSeriesName(String timeSeriesName) {
		this.timeSeriesName = timeSeriesName;
	}

	public DataDescriptor getDataDescriptor() {
		return dataDescriptor;
	}

	public void setDataDescriptor(DataDescriptor dataDescriptor) {
		this.dataDescriptor = dataDescriptor;
	}

	/**
	 * Null until the first frame is constructed.
	 */
	public static TempestTsdb getTsDb() {
		return tsDb;
	}
	public static ResourceBundle getGenericLabels() {
		return genericLabels;
	}

}
