/*
 * Starts the alarm assertions GUI: main builds the application and calls execute. runApp loads the
 * language-specific label bundles, builds and centers an AlarmAssertionsFrame over the database,
 * then runs a license check that can close the frame again. The connection and auth-file callbacks
 * only record a failure in startApp and exMsg, which runApp reads, so they change the outcome only
 * if they run before runApp. Errors reach the user through displayErrorToUser, which uses the
 * static title and message that runApp loads.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.TempestTsdbAppTemplate;
import com.pelrifen.dcstool.exec.DtkL;
import com.pelrifen.li.Sn;

import decodes.tsdb.BadConnectException;
import decodes.util.DecodesSettings;

import ilex.util.AsciiUtil;
import ilex.util.EnvExpander;
import ilex.util.LoadResourceBundle;
import ilex.util.Logger;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
The top application class called by main method to start the app.
*/
public class AlarmAssertions extends TempestTsdbAppTemplate
{
	private static String module = "AlarmAssertions";
	private static String frameTitle;
	private static String errorMsg;
	
	private String softwareLicMsgPart1;
	private String softwareLicMsgPart2;
	private String softwareLicMsgPart3;
	private String softwareLicMsgPart4;
	private String softwareLicMsgPart5;
	private String softwareLicMsgPart6;

	
	private boolean packFrame = false;
	private AlarmAssertionsFrame aaframe;
	/**
	 * Static copy of the frame reference, reachable through getTheFrame without an instance.
	 */
	private static Frame theFrame = null;
	private static String aaLogFilePath = "$DECODES_INSTALL_DIR/bin/AlarmAssertionGUI.log";
	private boolean startApp = true;
	private String exMsg = "";

	private ResourceBundle mylabelDescriptions; //specific to AlarmAssertions app
	private static ResourceBundle genericLabels; //generic strings for whole Dcstool
	
	public AlarmAssertions()
	{
		super("AlarmAssertionGUI.log");
	}

	public AlarmAssertionsFrame getFrame()
	{
		return aaframe;
	}

	@Override
	public void runApp()
	{
		DecodesSettings settings = DecodesSettings.instance();
		// Both bundles are chosen by the language in DecodesSettings; a missing key in either
		// makes getString throw MissingResourceException before any frame exists.
		mylabelDescriptions = LoadResourceBundle.getLabelDescriptions("com" + "/" + "pelrifen"
				+ "/" + "resources" + "/" + "alarms", settings.language);

		genericLabels = LoadResourceBundle.getLabelDescriptions("com" + "/" + "pelrifen"
				+ "/" + "resources" + "/" + "generic", settings.language);
		
		frameTitle=mylabelDescriptions.getString("AlarmAssertionsFrame.frameTitle");
		errorMsg=mylabelDescriptions.getString("AlarmAssertions.errorMsg");
		this.softwareLicMsgPart1=genericLabels.getString("softwareLicMsgPart1");
		this.softwareLicMsgPart2=genericLabels.getString("softwareLicMsgPart2");
		this.softwareLicMsgPart3=genericLabels.getString("softwareLicMsgPart3");
		this.softwareLicMsgPart4=genericLabels.getString("softwareLicMsgPart4");
		this.softwareLicMsgPart5=genericLabels.getString("softwareLicMsgPart5");
		this.softwareLicMsgPart6=genericLabels.getString("softwareLicMsgPart6");


		
		
		// False only after badConnect or authFileEx has run; in that case no frame is built and
		// the recorded exception text is shown instead.
		if (startApp)
		{
			aaframe = new AlarmAssertionsFrame(getTsdb(), mylabelDescriptions);
			theFrame = aaframe;

			//Validate frames that have preset sizes
			//Pack frames that have useful preferred size info, e.g. from their layout
			if (packFrame)
				aaframe.pack();
			else
				aaframe.validate();

			//Center the window on the screen
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// Clamps only this local size used for the position. A frame 1200 high on a 1080
			// screen is placed at y = 0 and keeps its height, and an 800x600 frame on 1920x1080
			// lands at (560, 240).
			Dimension frameSize = aaframe.getSize();
			
			if (frameSize.height > screenSize.height)
				frameSize.height = screenSize.height;
			
			if (frameSize.width > screenSize.width)
				frameSize.width = screenSize.width;
			
			aaframe.setLocation((screenSize.width  - frameSize.width ) / 2, 
				(screenSize.height - frameSize.height) / 2);

			aaframe.setVisible(true);
			
			// Now that everything is created, check the license status.
			int ln = DtkL.check();
			// -3 selects part 2, -1 part 3 and -2 part 4; any other value uses part 5, including a
			// non-negative one when only Sn.tsdbOK() fails.
			if (ln < 0 || !Sn.tsdbOK())
			{
				String msg = softwareLicMsgPart1 + " "
						+ (ln == -3 ? softwareLicMsgPart2
						   : ln == -1 ? softwareLicMsgPart3
						   : ln == -2 ? softwareLicMsgPart4
						   : softwareLicMsgPart5)
						+ softwareLicMsgPart6;
				Logger.instance().failure(msg);
				displayErrorToUser(msg);
				// The dialog is modal, so this pause starts after the user closes it; the frame is
				// then disposed and getFrame returns null.
				try { Thread.sleep(3000L); }
				catch(InterruptedException ex) {}
				aaframe.dispose();
				aaframe = null;
			}
			else
				Logger.instance().info("Valid TSDB Software License, Serial Number " + ln);
		}
		else
		{
			displayErrorToUser(exMsg);
		}
	}
	@Override
	protected void badConnect(String appName, BadConnectException ex)
	{
		String msg = appName + " Cannot connect to DB: " +
			ex.getMessage();
		System.err.println(msg);
		Logger.instance().failure(msg);
		startApp = false;
		exMsg = ex.toString();
	}

	
	@Override 
	protected void authFileEx(String afn, Exception ex)
	{
		String msg = "Cannot read DB auth from file " +
			"'" + afn + "': " + ex;
		System.err.println(msg);
		Logger.instance().failure(msg);

		startApp = false;
		exMsg = ex.toString();
	}
	
	private static void displayErrorToUser(String javaMsg)
	{
		if (javaMsg != null) 
		{
			int len = javaMsg.length();
			// Keeps the first 179 characters and appends an ellipsis, so a 200-character message
			// becomes 182 characters.
			if (len > 180) {
				javaMsg = javaMsg.substring(0, 179);
				javaMsg = javaMsg + "...";
			}
		} 
		else
			javaMsg = "";
		
		String msg = errorMsg + " [" + EnvExpander.expand(aaLogFilePath) + "] " + 
			javaMsg;

		// The text is wrapped by AsciiUtil.wrapString with width 60.
		JOptionPane.showMessageDialog(null, 
			AsciiUtil.wrapString(msg, 60), frameTitle, 
			JOptionPane.ERROR_MESSAGE);
	}

	public static Frame getTheFrame() {
		return theFrame;
	}
	
	public static ResourceBundle getGenericLabels() {return genericLabels;}
	
	public static void main(String[] args)
	{
		AlarmAssertions aaApp = new AlarmAssertions();
		try
		{
			aaApp.execute(args);
		}
		catch (Exception ex)
		{
			// Any exception escaping execute is logged with its message and also shown to the user
			// in its full toString form.
			Logger.instance().failure(module + 
					" Can not initialize Alarm Assertions Editor. " + 
					ex.getMessage());
			displayErrorToUser(ex.toString());
		}
	}

}
