package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.util.DcsCmdLineArgs;

import decodes.util.DecodesException;
import decodes.util.DecodesSettings;

import ilex.util.LoadResourceBundle;
import ilex.util.Logger;

import java.util.ResourceBundle;

import lrgs.gui.DecodesInterface;

/**
 * The retrieval-process monitor and control program: loads the DECODES database (data sources,
 * presentation groups and enums for the process editor) and opens RetProcMCFrame.
 */
public class RetProcMC
{
	/** Labels of the monitor, editor and their panels. */
	private static ResourceBundle labels = null;

	/** Generic labels (menus, common buttons, licence messages). */
	private static ResourceBundle genericLabels = null;

	/**
	 * @return the labels of the monitor and editor windows, loaded on the first call
	 */
	public static ResourceBundle getLabels()
	{
		// Lazy and unsynchronized. The language is read once, so later changes to
		// DecodesSettings.language are not seen.
		if (labels == null)
			labels = LoadResourceBundle.getLabelDescriptions(
				"com/pelrifen/resources/retprocmc", DecodesSettings.instance().language);
		return labels;
	}

	/**
	 * @return the generic labels, loaded on the first call
	 */
	public static ResourceBundle getGenericLabels()
	{
		if (genericLabels == null)
			genericLabels = LoadResourceBundle.getLabelDescriptions(
				"com/pelrifen/resources/generic", DecodesSettings.instance().language);
		return genericLabels;
	}

	/**
	 * Starts the monitor. Options: -dN debug level, -l log file (default RetProcMC.log),
	 * -Y log time zone.
	 */
	public static void main(String[] args)
	{
		DcsCmdLineArgs cmdLineArgs = new DcsCmdLineArgs("RetProcMC");
		cmdLineArgs.parseArgs(args);
		DcsToolConfig cfg = DcsToolConfig.instance();
		try
		{
			DecodesInterface.initDecodes(cfg.getDecodesPropFile(), cfg.getUseEditDb());
		}
		catch(DecodesException ex)
		{
			// The monitor still works; the editor then offers no stored names to pick from.
			Logger.instance().warning("RetProcMC: " + ex.getMessage());
		}
		RetProcMCFrame frame = new RetProcMCFrame();
		// Closing the monitor window ends the program.
		frame.setExitOnClose(true);
		frame.setVisible(true);
	}
}
