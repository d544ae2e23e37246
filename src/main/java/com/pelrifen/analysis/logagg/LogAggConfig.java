/*
 * Holds the log aggregator settings as one shared instance: the constructor sets defaults, and
 * tryRead may replace them from a properties file. Callers then walk the file specs by index with
 * numFiles and getSpec. Each spec is a path and a program tag separated by a space.
 */
package com.pelrifen.analysis.logagg;

import ilex.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class LogAggConfig
{
	// Singleton behavior:
	private static LogAggConfig _instance = null;

	/**
	 * Prefixed to the failure messages that tryRead logs.
	 */
	private String module = "LogAggConfig ";

	public String configFileName = null;
	/**
	 * These are the defaults when no config file is read; tryRead overwrites both.
	 */
	public int backlogSeconds = 600;
	public int serverPort = 16007;
	/**
	 * Each entry has the form "path program", which LogReader splits on a space; the path may hold
	 * $-variables that LogReader expands.
	 */
	private ArrayList<String> fileSpecs = new ArrayList<String>();
	private long lastLoadTime = 0L;
	
	public static LogAggConfig instance()
	{
		// The instance is created lazily on the first call, and later calls return the same
		// object, so every caller sees the settings that tryRead loaded.
		if (_instance == null)
		{
			_instance = new LogAggConfig();
		}
		return _instance;
	}
		
	private LogAggConfig()
	{
		// Default file specs, used until a config file is read.
		fileSpecs.add("$DCSTOOL_HOME/compproc.log CompProc");
		fileSpecs.add("$DCSTOOL_HOME/limitchk.log LimitChk");
		fileSpecs.add("$DCSTOOL_HOME/RetProcScheduler.log RetProcs");
		fileSpecs.add("$DCSTOOL_HOME/alarms.log AlarmChk");
	}
	
	/**
	 * Reads backlogSeconds, serverPort and the file specs (all keys
	 * beginning with "file") from the given properties file.
	 * @return false if the file cannot be found or read.
	 */
	public boolean tryRead(String cfgfile)
	{
		File configFile = new File(cfgfile);
		// The name is recorded before the open is attempted, so it names the attempted file even
		// when tryRead returns false.
		configFileName = cfgfile;

		FileInputStream mystream = null;
		
		Properties myprops = new Properties();
		
		try
		{
			mystream = new FileInputStream(configFile);
		}
		catch(FileNotFoundException ex)
		{
			String msg = " Can not find the config file : " + ex;
			Logger.instance().failure(module + msg);
			return false;
		}
		try
		{
			myprops.load(mystream);
		}
		catch(IOException ex)
		{
			String msg  = " Can not read the config file : " + ex;
			Logger.instance().failure(module + msg);
			return false;
		}
		// Both keys must be present and hold integers; otherwise Integer.valueOf throws, and the
		// exception leaves tryRead instead of a false return.
		backlogSeconds = Integer.valueOf(myprops.getProperty("backlogSeconds"));
	    serverPort = Integer.valueOf(myprops.getProperty("serverPort"));
	    
	    // The defaults are dropped once a file loads, so a file with no "file" keys leaves zero
	    // specs. Properties is a Hashtable, so the spec order follows its key enumeration, not the
	    // order of lines in the file.
	    fileSpecs = new ArrayList<String>();	    
	    String mykey;
	    Enumeration myenum = myprops.keys();
	    while(myenum.hasMoreElements())
	    {
	    	mykey = (String)myenum.nextElement();
	    	if(mykey.startsWith("file"))
	    		fileSpecs.add(myprops.getProperty(mykey));   
	    }
		return true;
	}
	
	public int numFiles() { return fileSpecs.size(); }
	public String getSpec(int x) { return fileSpecs.get(x); }
}
