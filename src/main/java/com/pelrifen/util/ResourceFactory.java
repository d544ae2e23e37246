package com.pelrifen.util;

import com.pelrifen.dcstool.gui.AboutDialog;
import com.pelrifen.decodes.decoder.Ndbc921Wind;
import com.pelrifen.decodes.decoder.NdbcBattery;
import com.pelrifen.decodes.decoder.NdbcLatLon;
import com.pelrifen.decodes.decoder.NdbcTemp;
import com.pelrifen.decodes.decoder.NdbcWind;
import com.pelrifen.decodes.decoder.Ott;
import com.pelrifen.lrgs.gui.SearchCriteriaEditor;
import com.pelrifen.lrgs.rtstat.IridiumConfigPanel;
import com.pelrifen.lrgs.rtstat.NoaaportConfigPanel;
import com.pelrifen.update.UpdateCheck;

import decodes.db.Database;
import decodes.db.DbEnum;
import decodes.db.ValueAlreadyDefinedException;
import decodes.decoder.FunctionList;
import decodes.util.DecodesVersion;

import ilex.util.EnvExpander;
import ilex.util.Logger;

import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFrame;

import lrgs.common.DcpMsgFlag;
import lrgs.gui.SearchCriteriaEditorIF;
import lrgs.rtstat.LrgsConfigDialog;
import lrgs.rtstat.LrgsConfigPanel;

/**
* This is where we add non-open-source capabilities and enhanced capabilities.
* (like the Decoding functions used to decode OTT data see Ott.java).
* If you create additional functions, you should register them here.
*/
public class ResourceFactory extends decodes.util.ResourceFactory
{

	/** Constructor just logs a debug message. */
	public ResourceFactory()
	{
		Logger.instance().debug1("Constructing ILEX Resource Factory.");
	}
	/**
	  Create and return an implementation of SearchCriteriaEditor.
	  @param selectionFile file to for current selections, if not null
	*/
	public SearchCriteriaEditorIF getSearchCriteriaEditor(File selectionFile)
		throws IOException
	{
		// A null file gives an editor with no selections loaded.
		if (selectionFile == null)
			return new SearchCriteriaEditor();
		else
			return new SearchCriteriaEditor(selectionFile);
	}

	@Override
	public int getFlagRev()
	{
		// Reading the flag rev also runs the once-per-process check that may end the process.
		CheckFlagRev.checkFlagRev(DcpMsgFlag.myFlagRev);
		return DcpMsgFlag.myFlagRev;
	}

	/**
	 * Every call also triggers the throttled update check; the returned suffix does not depend on
	 * its result.
	 */
	@Override
	public String getDdsVersionSuffix()
	{
		String dds = EnvExpander.expand("$DECODES_INSTALL_DIR");
		String vers = "10e";
		UpdateCheck.check4Updates(dds, vers);
		return "e";
	}
	/**
	 * Initialize the Function List with all Utility and Processor functions.
	 * This method should be overridden by competing resource factory 
	 * implementations and installed functions added there.
	 */
	public void initializeFunctionList()
	{
		Logger.instance().debug1("Initializing extended function list.");
		FunctionList.addFunction(new Ott());
		FunctionList.addFunction(new NdbcWind());
		FunctionList.addFunction(new NdbcTemp());
		FunctionList.addFunction(new Ndbc921Wind());
		FunctionList.addFunction(new NdbcLatLon());
		FunctionList.addFunction(new NdbcBattery());
	}
	
	@Override
	public String getDefaultTsdbClassName()
	{
		return "com.pelrifen.analysis.tsdb.TempestTsdb";
	}

	/**
	 * Adds exactly two panels, NOAAPORT then Iridium, to the LRGS configuration dialog.
	 */
	@Override
	public LrgsConfigPanel[] getAdditionalConfigPanels(LrgsConfigDialog dlg)
	{
		LrgsConfigPanel[] ret = new LrgsConfigPanel[2];
		ret[0] = new NoaaportConfigPanel(dlg);
		ret[1] = new IridiumConfigPanel(dlg);
		return ret;
	}

	@Override
	public void initializeDecodesVersion()
	{
		DecodesVersion.setAbbr("DCSTool");
		DecodesVersion.setName("DCS Toolkit");
		DecodesVersion.setVersion("4.6b");
	}

	@Override
	public JDialog getAboutDialog(JFrame parent, String progname)
	{
		return AboutDialog.makeDialog(parent, progname);
	}


	/**
	  Add the ILEX-specific enum values for consumer and output formatters.
	  This will be called as part of initializing the DB Enums.
	 */
	public void addBuiltInEnums()
	{
		// getDbEnum is assumed to return a non-null enum; a null result would throw on the first
		// addValue.
		DbEnum en = Database.getDb().getDbEnum("OutputFormat");
		try { en.addValue("SDML-1", "Site Data Markup Language 1",
			"com.pelrifen.decodes.consumer.Sd1mlFormatter", null); }
		catch(ValueAlreadyDefinedException ex) {}
		try { en.addValue("Campbell-CSV", "Campbell Scientific CSV",
			"com.pelrifen.decodes.consumer.CampbellCSVFormatter", null); }
		catch(ValueAlreadyDefinedException ex) {}
		try { en.addValue("Alta-Loader", "Alberta Environment Format",
			"com.pelrifen.decodes.consumer.AlbFormatter", null); }
		catch(ValueAlreadyDefinedException ex) {}
		try { en.addValue("ZRXP", "Kisters Wiski ZRXP Formatter",
			"com.pelrifen.decodes.consumer.ZrxpFormatter", null); }
		catch(ValueAlreadyDefinedException ex) {}
		try { en.addValue("IHistorian", "Historian SCADA System",
			"com.pelrifen.decodes.consumer.IHistorian", null); }
		catch(ValueAlreadyDefinedException ex) {}
		try { en.addValue("Raw", "Just Raw Message",
			"com.pelrifen.decodes.consumer.RawFormatter", null); }
		catch(ValueAlreadyDefinedException ex) {}



		en = Database.getDb().getDbEnum("DataConsumer");
		try 
		{
			en.addValue("SocketServer", "Send data to network clients",
				"com.pelrifen.decodes.consumer.SocketServerConsumer", null);
		}
		catch(ValueAlreadyDefinedException ex) {}
	}
}
