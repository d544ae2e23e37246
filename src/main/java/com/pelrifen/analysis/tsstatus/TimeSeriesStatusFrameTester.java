/*
 * Runs a time-series database application that opens a TimeSeriesStatusFrame, gives it the
 * database from getTsdb, and then checks the license. runApp loads the two label bundles first,
 * because the frame title and the license message parts are read from them. If the check fails, it
 * logs the message, shows it in an error dialog, waits three seconds, then disposes the frame and
 * drops it, so getFrame returns null afterwards. The bundles are static and shared through the
 * static getters. main builds an instance and passes the arguments to execute.
 */
package com.pelrifen.analysis.tsstatus;

import com.pelrifen.analysis.tsdb.TempestTsdbAppTemplate;
import com.pelrifen.dcstool.exec.DtkL;
import com.pelrifen.li.Sn;

import decodes.util.DecodesSettings;

import ilex.util.AsciiUtil;
import ilex.util.LoadResourceBundle;
import ilex.util.Logger;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Utility routine for testing/debugging the Time Series Status Frame.
 * @see TempestTsdbAppTemplate
 */
public class TimeSeriesStatusFrameTester extends TempestTsdbAppTemplate
{
    /**
     * Static, so every instance shares the same bundles; they stay null until
     * getMyLabelDescriptions has run, and the static getters return them as they are.
     */
    private static ResourceBundle labelDescriptions;
    private static ResourceBundle genericLabels;
	private String frameTitle;
	private String softwareLicMsgPart1;
	private String softwareLicMsgPart2;
	private String softwareLicMsgPart3;
	private String softwareLicMsgPart4;
	private String softwareLicMsgPart5;
	private String softwareLicMsgPart6;

	/**
	 * Set by runApp and set back to null when the license check fails.
	 */
	private TimeSeriesStatusFrame myframe;
    public TimeSeriesStatusFrameTester()
    {
        super(null);
    }

    public void runApp()
    {
       // Must come before the getString calls below; until it runs, both bundles are null.
       getMyLabelDescriptions();

        myframe = new TimeSeriesStatusFrame();
        // The frame is shown before the license is checked, so a failed check still shows it until
        // the dialog and pause end.
        myframe.setVisible(true);
        
        // getString throws MissingResourceException for an absent key, which ends runApp before
        // the license check.
        frameTitle = labelDescriptions.getString("TimeSeriesStatusFrame.frameTitle");
        softwareLicMsgPart1 = genericLabels.getString("softwareLicMsgPart1");
		softwareLicMsgPart2 = genericLabels.getString("softwareLicMsgPart2");
		softwareLicMsgPart3 = genericLabels.getString("softwareLicMsgPart3");
		softwareLicMsgPart4 = genericLabels.getString("softwareLicMsgPart4");
		softwareLicMsgPart5 = genericLabels.getString("softwareLicMsgPart5");
		softwareLicMsgPart6 = genericLabels.getString("softwareLicMsgPart6");

        myframe.setDb(getTsdb());
        
        
		// Check license.
		int ln = DtkL.check();
		// The message is part 1, a space, one part picked by ln, then part 6. For example, ln ==
		// -1 gives part1 + " " + part3 + part6. Any other negative ln, or a non-negative ln with
		// tsdbOK false, picks part 5.
		if (ln < 0 || !Sn.tsdbOK())
		{
			String msg = softwareLicMsgPart1 + " "
				+ (  ln == -3 ? softwareLicMsgPart2 :
				     ln == -1 ? softwareLicMsgPart3 :
				     ln == -2 ? softwareLicMsgPart4 :
				     softwareLicMsgPart5)
			    + softwareLicMsgPart6;
			Logger.instance().failure(msg);
			// The message is wrapped at 60 characters, and the frame title is used as the dialog
			// title.
			JOptionPane.showMessageDialog(null,
				AsciiUtil.wrapString(msg, 60),
				frameTitle,
				JOptionPane.ERROR_MESSAGE);
			// Waits three seconds before disposing the frame; an interruption just ends the wait
			// early.
			try { Thread.sleep(3000L); } catch (InterruptedException ex) {} 

			myframe.dispose();
	        myframe=null;
	        return;
		}
		// On success the check's return value is logged as the serial number.
		Logger.instance().info("Valid TSDB Software License, Serial Number " + ln);
		
		
    }
    
    public TimeSeriesStatusFrame getFrame(){
 
    	return myframe;
    	
    }
    
    /**
     * Each call reloads and replaces both static bundles, using the language from DecodesSettings.
     */
    public void getMyLabelDescriptions(){
    	
        DecodesSettings settings = DecodesSettings.instance();
        
        genericLabels = LoadResourceBundle.getLabelDescriptions("com/pelrifen/resources/generic", 
        settings.language);
          
        labelDescriptions = LoadResourceBundle.getLabelDescriptions(
            "com/pelrifen/resources/limitstatus",
            settings.language);
    }

    public static void main(String args[])
    {
        TimeSeriesStatusFrameTester mytester=new TimeSeriesStatusFrameTester();
        
        try
        {
            mytester.execute(args);
        }
        catch (Exception e)
        {
            // Only the exception message is logged, with no stack trace.
            Logger.instance().failure(e.getMessage());
        }
    }
    
    public static ResourceBundle getGenericLabels()
    {
        return genericLabels;
    }
    
    public static ResourceBundle getLabelDesc()
    {
        return labelDescriptions;
    }
}
