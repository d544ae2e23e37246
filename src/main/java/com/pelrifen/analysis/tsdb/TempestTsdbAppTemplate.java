package com.pelrifen.analysis.tsdb;

import decodes.tsdb.TsdbAppTemplate;
import decodes.util.DecodesSettings;

import ilex.util.LoadResourceBundle;

import java.util.ResourceBundle;

/**
  Template for a non-interactive TSDB application. Extends TsdbAppTemplate
  adding methods specifically for Tempest, and sets the default
  config file and appName.
*/
public abstract class TempestTsdbAppTemplate extends TsdbAppTemplate
{
	private static ResourceBundle labelDescriptions = null;

	/**
	  Constructor takes name of the log file.
	  @param logFileName name of the log file
	*/
	public TempestTsdbAppTemplate(String logFileName)
	{
		super(logFileName);
		// The model run argument is removed, so these applications do not accept it.
		cmdLineArgs.rmToken(modelRunArg);
		cfgFileArg.setDefaultValue("$DECODES_INSTALL_DIR/tsdb.conf");
		appNameArg.setDefaultValue("utility");
	}

	public static TempestTsdb getTsdb()
	{ 
		// Valid only once the database has been opened, and only if it is a TempestTsdb, otherwise
		// the cast throws.
		return (TempestTsdb)theDb; 
	}
	
	public ResourceBundle getLabelDescriptions()
	{
		DecodesSettings settings = DecodesSettings.instance();
		// Locks on the shared settings so the bundle is loaded only once across threads; the
		// language in effect at that first load is kept afterwards.
		synchronized(settings)
		{
			if (labelDescriptions == null)
				labelDescriptions = LoadResourceBundle.getLabelDescriptions(
					"com/pelrifen/resources/tsedit", settings.language);
		}
		return labelDescriptions;		
	}

}
