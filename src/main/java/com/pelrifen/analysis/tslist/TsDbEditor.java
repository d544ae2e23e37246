/*
 * Launches the time-series database editor as an application built on TempestTsdbAppTemplate. main
 * hands the arguments to execute. runApp loads the label bundles, opens a centred TsDbEditorFrame
 * and checks the licence, disposing the frame again if that check fails. The connection and
 * auth-file callbacks record a failure in startApp and exMsg, and runApp then shows that message
 * instead of opening the frame. Error dialogs go through the static displayErrorToUser, which uses
 * the title, error text and log path held in static fields.
 */
package com.pelrifen.analysis.tslist;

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

public class TsDbEditor extends TempestTsdbAppTemplate
{
	private static String module = "TsDbEditor";
	private static String frameTitle;
	private static String errorMsg;
	
	// Software license message parts from the resource bundle:
	private String softwareLicMsgPart1;
	private String softwareLicMsgPart2;
	private String softwareLicMsgPart3;
	private String softwareLicMsgPart4;
	private String softwareLicMsgPart5;
	private String softwareLicMsgPart6;
	private boolean packFrame = false;
	private TsDbEditorFrame tsDbframe;
	/**
	 * Set when runApp opens the frame; stays null if no frame is ever created.
	 */
	private static Frame theFrame = null;
	/**
	 * Shown in every error dialog after EnvExpander.expand substitutes the environment variable in
	 * it.
	 */
	private static String tsDbEditorLogFilePath = "$DECODES_INSTALL_DIR/bin/TsDbEditor.log";
	/**
	 * Cleared by badConnect or authFileEx; runApp then shows exMsg instead of opening the frame.
	 */
	private boolean startApp = true;
	private String exMsg = "";
	private ResourceBundle labelDescriptions;
	private static ResourceBundle genericLabels;

	/**
	 * Constructs the application.
	 */
	public TsDbEditor()
	{
		super("TsDbEditor.log");
	}

	public TsDbEditorFrame getFrame()
	{
		return tsDbframe;
	}

	@Override
	public void runApp()
	{
		// getMyLabelDescriptions must run first, because it also fills the static genericLabels
		// that is read just below.
		labelDescriptions = getMyLabelDescriptions();
		frameTitle = labelDescriptions.getString("TsDbEditorFrame.tsViewFrameTitle");
		errorMsg = labelDescriptions.getString("TsDbEditor.errorMsg");
		softwareLicMsgPart1 = genericLabels.getString("softwareLicMsgPart1");
		softwareLicMsgPart2 = genericLabels.getString("softwareLicMsgPart2");
		softwareLicMsgPart3 = genericLabels.getString("softwareLicMsgPart3");
		softwareLicMsgPart4 = genericLabels.getString("softwareLicMsgPart4");
		softwareLicMsgPart5 = genericLabels.getString("softwareLicMsgPart5");
		softwareLicMsgPart6 = genericLabels.getString("softwareLicMsgPart6");

		if (startApp)
		{
			tsDbframe = new TsDbEditorFrame(getTsdb(), labelDescriptions);
			theFrame = tsDbframe;
			// packFrame is false, so the frame keeps the size it set for itself and is only
			// validated.
			if (packFrame)
				tsDbframe.pack();
			else
				tsDbframe.validate();
			//Center the window on screen
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// The size is clamped to the screen so the offsets below are never negative. For
			// example, an 800x600 frame on a 1920x1080 screen is placed at (560, 240).
			Dimension frameSize = tsDbframe.getSize();
			if (frameSize.height > screenSize.height)
				frameSize.height = screenSize.height;
			if (frameSize.width > screenSize.width)
				frameSize.width = screenSize.width;
			tsDbframe.setLocation((screenSize.width - frameSize.width) / 2,
					(screenSize.height - frameSize.height) / 2);
			tsDbframe.setVisible(true);

			// See if the user has a valid software license & TSDB license.
			int ln = DtkL.check();
			// The check fails when DtkL.check() is negative or tsdbOK() returns false. The results
			// -3, -1 and -2 pick middle parts 2, 3 and 4; any other value uses part 5, including a
			// non-negative one when only tsdbOK() failed.
			if (ln < 0 || !Sn.tsdbOK())
			{
				String msg =
					softwareLicMsgPart1
						+ " "
						+ (ln == -3 ? softwareLicMsgPart2 :
								(ln == -1 ? softwareLicMsgPart3 :
						(ln == -2 ? softwareLicMsgPart4 :
								softwareLicMsgPart5)))
						+ softwareLicMsgPart6;

				Logger.instance().failure(msg);
				displayErrorToUser(msg);
                // The error dialog is modal, so this pause starts only after the user dismisses
                // it. The frame is then disposed and tsDbframe cleared, so getFrame returns null.
                try { Thread.sleep(3000L); } catch(InterruptedException ex) {}
				tsDbframe.dispose();
				tsDbframe = null;
			}
			else
				Logger.instance().info("Valid TSDB Software License, Serial Number " + ln);
		}
		else
			displayErrorToUser(exMsg);
	}

	/**
	 * Also sets the static genericLabels as a side effect, using the same configured language as
	 * the tsedit bundle it returns.
	 */
	public ResourceBundle getMyLabelDescriptions()
	{
		DecodesSettings settings = DecodesSettings.instance();
		genericLabels = 
				LoadResourceBundle.getLabelDescriptions("com/pelrifen/resources/generic", settings.language);
		
		return LoadResourceBundle.getLabelDescriptions("com/pelrifen/resources/tsedit", settings.language);
	}

	/**
	 * Called when the database connection fails. Logs the error and
	 * prevents the editor frame from being started.
	 */
	@Override
	protected void badConnect(String appName, BadConnectException ex)
	{
		String msg = appName + " Cannot connect to DB: " + ex.getMessage();
		System.err.println(msg);
		Logger.instance().failure(msg);
		startApp = false;
		exMsg = ex.toString();
	}

	/**
	 * Called when the DB auth file cannot be read. Logs the error and
	 * prevents the editor frame from being started.
	 */
	@Override
	protected void authFileEx(String afn, Exception ex)
	{
		String msg = "Cannot read DB auth from file '" + afn + "': " + ex;
		System.err.println(msg);
		Logger.instance().failure(msg);
		startApp = false;
		exMsg = ex.toString();
	}

	/**
	 * Displays error to user
	 */
	private static void displayErrorToUser(String javaMsg)
	{
		if (javaMsg != null)
		{
			int len = javaMsg.length();
			if (len > 180)
			{
				javaMsg = javaMsg.substring(0, 179);
				javaMsg = javaMsg + "...";
			}
		}
		else
			javaMsg = "";

		String msg = errorMsg + " [" + EnvExpander.expand(tsDbEditorLogFilePath) + "] " + javaMsg;
		JOptionPane.showMessageDialog(null, AsciiUtil.wrapString(msg, 60), frameTitle, JOptionPane.ERROR_MESSAGE);
	}

	public static Frame getTheFrame()
	{
		return theFrame;
	}
	
	/**
	 * Null until getMyLabelDescriptions has run.
	 */
	public static ResourceBundle getGenericLabels()
	{
		return genericLabels;
	}

	/**
	 * An exception escaping execute is logged and shown through the same error dialog that runApp
	 * uses.
	 */
	public static void main(String[] args)
	{
		TsDbEditor tsApp = new TsDbEditor();
		try
		{
			tsApp.execute(args);
		}
		catch (Exception ex)
		{
			Logger.instance().failure(module + " Can not initialize Time Series Editor. " + ex.getMessage());
			displayErrorToUser(ex.toString());
		}
	}
}
