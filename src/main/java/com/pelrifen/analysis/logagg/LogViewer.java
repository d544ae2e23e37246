/*
 * Launches the log viewer window as a TSDB application: main passes the command-line arguments to
 * the inherited execute. addCustomArgs registers the -f aggregator config option, and runApp does
 * the work. runApp loads the language-specific label bundles, builds and shows a LogViewerFrame,
 * and then either hands it the database and starts it or reports a license failure and quits the
 * frame.
 */
package com.pelrifen.analysis.logagg;

import com.pelrifen.analysis.tsdb.TempestTsdbAppTemplate;
import com.pelrifen.dcstool.exec.DtkL;
import com.pelrifen.li.Sn;

import decodes.util.CmdLineArgs;
import decodes.util.DecodesSettings;

import ilex.cmdline.StringToken;

import ilex.util.AsciiUtil;
import ilex.util.LoadResourceBundle;
import ilex.util.Logger;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class LogViewer
	extends TempestTsdbAppTemplate
{
	/**
	 * runApp sets this field; it stays null until then, and also if building the frame throws
	 * IOException.
	 */
	LogViewerFrame logViewerFrame;

	// Resource bundles for UI labeling.
	private static ResourceBundle labelDescriptions;
	/**
	 * Both bundles are static so the static getters can return them; each stays null until runApp
	 * loads it.
	 */
	private static ResourceBundle genericLabels;
	
	private String softwareLicMsgPart1;
	private String softwareLicMsgPart2;
	private String softwareLicMsgPart3;
	private String softwareLicMsgPart4;
	private String softwareLicMsgPart5;
	private String softwareLicMsgPart6;
	private String logViewertitle;
	/**
	 * Option -f, empty by default; runApp passes a zero-length value to the frame as null.
	 */
	private StringToken logAggCfgArg = new StringToken("f", "Log aggregator config file", "", 16, "");
	
	public LogViewer()
	{
		super("LogViewer");
	}
	
	@Override
	protected void addCustomArgs(CmdLineArgs cmdLineArgs)
	{
		cmdLineArgs.addToken(logAggCfgArg);
	}

	@Override
	public void runApp()
	{
		DecodesSettings settings = DecodesSettings.instance();
		
		// Initialize labelDescriptions with the set language for UI translation.
		genericLabels = LoadResourceBundle.getLabelDescriptions(
	              "com/pelrifen/resources/generic",settings.language);
		labelDescriptions = LoadResourceBundle.getLabelDescriptions(
		        "com/pelrifen/resources/logviewer",settings.language);
		logViewertitle = labelDescriptions.getString("LogViewer.logViewertitle");
   	    
		// Local message strings.
		softwareLicMsgPart1 = genericLabels.getString("softwareLicMsgPart1");
		softwareLicMsgPart2 = genericLabels.getString("softwareLicMsgPart2");
		softwareLicMsgPart3 = genericLabels.getString("softwareLicMsgPart3");
		softwareLicMsgPart4 = genericLabels.getString("softwareLicMsgPart4");
		softwareLicMsgPart5 = genericLabels.getString("softwareLicMsgPart5");
		softwareLicMsgPart6 = genericLabels.getString("softwareLicMsgPart6");
		
	    try
		{
			// The frame is built before the license check, so the failure branch can call
			// quitButtonPressed on it.
			logViewerFrame = new LogViewerFrame(
				logAggCfgArg.getValue().length() > 0 ? logAggCfgArg.getValue() : null);
			System.out.println("Making log viewer frame visible.");
			logViewerFrame.setVisible(true);
		}
		catch(IOException ex)
		{
			Logger.instance().warning("Cannot create LogViewerFrame: " + ex);
			return;
		}
		// The frame gets the database and starts only when the result is non-negative and
		// Sn.tsdbOK() also returns true.
		int ln = DtkL.check();
		if (ln >= 0 && Sn.tsdbOK())
		{
			Logger.instance().info(
					"Valid TSDB Software License, Serial Number " + ln);
			// theDb is inherited from the application template.
			logViewerFrame.setDb(theDb);
			logViewerFrame.start();
		}
		else
		{
			// For example, ln == -1 gives part1 + " " + part3 + part6. Any other value, including
			// a non-negative ln when tsdbOK is false, falls through to part5.
			String msg = softwareLicMsgPart1
					+ " " 
		            + (ln == -3 ? softwareLicMsgPart2 :
		            	(ln == -1 ? softwareLicMsgPart3 :
		            		(ln == -2 ? softwareLicMsgPart4 :
		            			softwareLicMsgPart5)))
		            + softwareLicMsgPart6;
			Logger.instance().failure(msg);
			JOptionPane.showMessageDialog(null, 
				AsciiUtil.wrapString(msg, 60),
				logViewertitle,
				JOptionPane.ERROR_MESSAGE);
			// showMessageDialog is modal, so this three-second wait starts only after the user
			// dismisses the dialog, before the frame is quit.
			try { Thread.sleep(3000L); } catch(InterruptedException ex) {}
			logViewerFrame.quitButtonPressed();
		}
	}

	public LogViewerFrame getFrame()
	{
		return logViewerFrame;
	}
	
	public static ResourceBundle getLabelDesc()
	{
		return labelDescriptions;
	}
	
	public static ResourceBundle getGenericLabels()
	{
		return genericLabels;
	}
	
	public static void main(String args[])
    	throws Exception
	{
		LogViewer lv = new LogViewer();
		lv.execute(args);
	}
}
