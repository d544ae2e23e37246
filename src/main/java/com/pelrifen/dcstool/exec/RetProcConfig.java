package com.pelrifen.dcstool.exec;

import ilex.util.AsciiUtil;
import ilex.util.Logger;
import ilex.util.PropertiesUtil;
import ilex.util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

public class RetProcConfig
{
	public static final String PROC_FILE_EXTENSION = ".proc";

	/** The primary data source name. */
	public String primaryDataSource;

	/** The first backup data source name. */
	public String backup1DataSource;
	
	/** The second backup data source name. */
	public String backup2DataSource;

	/** The user name to connect as */
	public String connectUser;
	
	/** When to run code, values are defined below: */
	public char whenToRunCode;
	/** Enum value for when to run code defines in the proc properties */
	public static final char RunInteractive = 'I';
	/** Enum value for when to run code defines in the proc properties */
	public static final char RunContinuously = 'C';
	/** Enum value for when to run code defines in the proc properties */
	public static final char RunPeriodicHour = 'H';
	/** Enum value for when to run code defines in the proc properties */
	public static final char RunPeriodicMinute = 'M';
	/** How often the process should run */
	public int whenRunInterval;
	/** When should the process run the interval refers to. Default = 0:00 (12
	 * midnight).
	 */
	public int startSecondOfDay;

	/** Decode the data before sending it to the execution output method? */
	public boolean runDecodes;
	
	/** DECODES Output format */	
	public String decodesOutputFormat;
	
	/** Time zone to use for output */
	public String decodesOutputTimeZone;

	/** Include delimiter before and after each message? */
	public boolean includeDelimiters;

	/** Code defining delimiter that comes before the message */
	public String delimBefore;
	/** Code defining delimiter that comes after the message */
	public String delimAfter;

	/** Where to put output, values defined below: */
	public char whereToPutCode;
	/** Enum value for where to put code defines in the proc properties */
	public static final char OutputPipe = 'P';
	/** Enum value for where to put code defines in the proc properties */
	public static final char OutputConsumer = 'C';
	/** Enum value for where to put code defines in the proc properties */
	public static final char OutputFilePerMsg = 'M';
	/** Enum value for where to put code defines in the proc properties */
	public static final char OutputFilePerRun = 'R';
	/** Enum value for where to put code defines in the proc properties */
	public static final char OutputPeriodic = 'T';
	/** Close the output every N hours */
	public int outputPeriodicHours;
	/** Close the output every M minute of each hour. Allows conversion to file
	 * per message by setting both hours and minutes to zero.
	 */
	public int outputPeriodicMinutes;
	/** Name of output consumer, e.g. 'file' */
	public String outputConsumerName;

	/** Directory to store output file in. Can use $DCSTOOL_HOME. */
	public String outputDirectory;
	/** Pattern for output filename */
	public String outputFilenameTemplate;

	private File myFile;
	private Vector <String> readWarnings;

	/** Command to execute as a pipe process */
	public String pipeCommand;
	
	/** Any argument to the consumer */
	public String consumerArg;
	
	/** Any other properties */
	public java.util.Properties otherProps = new java.util.Properties();
	
	public boolean execCmdAfterFile;
	public String cmdAfterFile;
	public boolean ignoreSensorLimits;
	public boolean removeRedundantData;
	public boolean onlyExecuteScriptsNamed;
	public String scriptsName;
	public String presentationGroup;
	public boolean enableComputation;
	public String configFile;
	public String rdbFileDir;
	public boolean autoBuildRDBFname;
	
	public RetProcConfig()
	{
		clear();
	}

	public File getFile() { return myFile; }

	public void clear()
	{
		primaryDataSource = null;
		backup1DataSource = null;
		backup2DataSource = null;
		connectUser = null;
		// Defaults: run interactively, write one file per run under $DCSTOOL_HOME/data, named from
		// the process name and date.
		whenToRunCode = RunInteractive;
		whenRunInterval = 1;
		startSecondOfDay = 0;
		runDecodes = false;
		decodesOutputFormat = "human-readable";
		decodesOutputTimeZone = "UTC";
		includeDelimiters = false;
		delimBefore = "\n";
		delimAfter = "\n";
		whereToPutCode = OutputFilePerRun;
		outputPeriodicHours = 1;
		outputPeriodicMinutes = 0;
		outputDirectory = "$DCSTOOL_HOME/data";
		outputConsumerName = "file";
		outputFilenameTemplate = "$PROCNAME-$DATE(yyDDD-HHmmss)";

		pipeCommand = null;
		consumerArg = null;
		execCmdAfterFile = false;
		cmdAfterFile = null;
		ignoreSensorLimits = false;
		removeRedundantData = false;
		onlyExecuteScriptsNamed = false;
		scriptsName = null;
		presentationGroup = null;
		enableComputation=false;
		configFile="$DECODES_INSTALL_DIR/computations.conf";
		rdbFileDir=null;
		autoBuildRDBFname=false;
		otherProps.clear();
		
		
	}

	public void read(File procFile)
		throws IOException
	{
		// clear() runs again after loading, so defaults are restored before the properties are
		// applied and unlisted fields keep their defaults.
		clear();
		myFile = procFile;
		Logger.instance().log(1,
			"Opening '" + myFile.getPath() + "' for reading.");
		readWarnings = new Vector<String>();

		FileInputStream fis = new FileInputStream(myFile);

		Properties props = new java.util.Properties();
		props.load(fis);
		fis.close();

		clear();
		// Fields are filled reflectively from matching property names.
		PropertiesUtil.loadFromProps(this, props);

		// Problems are recorded as warnings and replaced with defaults instead of failing the
		// read.
		if (primaryDataSource == null)
			readWarnings.add("No primary data source defined");

		if (whenToRunCode != RunInteractive
		 && whenToRunCode != RunContinuously
		 && whenToRunCode != RunPeriodicHour
		 && whenToRunCode != RunPeriodicMinute)
		{
			readWarnings.add("Invalid WhenToRun code '" + whenToRunCode 
				+ "' defaulted to Interactive");
			whenToRunCode = RunInteractive;
		}

		// Delimiters are stored in ASCII-escaped text and converted here to raw characters, so
		// after read() they hold binary values.
		if (delimBefore != null)
			delimBefore = new String(AsciiUtil.ascii2bin(delimBefore));

		if (delimAfter != null)
			delimAfter = new String(AsciiUtil.ascii2bin(delimAfter));

		if (whereToPutCode != OutputPipe
		 && whereToPutCode != OutputConsumer
		 && whereToPutCode != OutputFilePerMsg
		 && whereToPutCode != OutputFilePerRun
		 && whereToPutCode != OutputPeriodic)
		{
			readWarnings.add("Invalid 'whereToPutCode' defined.");
			whereToPutCode = RetProcConfig.OutputFilePerRun;
		}
	}

	public void writeToFile(File f)
		throws IOException
	{
		myFile = f;
		writeToFile();
	}

	public void writeToFile()
		throws IOException
	{
		// The toString() result is discarded.
		toString();
		FileOutputStream fos = new FileOutputStream(myFile);
		Properties props = new Properties();
		// Writes the in-memory delimiters as they are; after read() these are the converted
		// characters, not the text loaded from the file.
		PropertiesUtil.storeInProps(this, props, null);
		props.store(fos, "Retrieval Process configuration");
		fos.close();
	}
	
	/**
	 * The two primary and first backup source names compare ignoring case while every other string
	 * compares exactly; hashCode is not overridden to match.
	 */
	public boolean equals(Object ob)
	{
		if (!(ob instanceof RetProcConfig))
			return false;
		
		RetProcConfig rpc = (RetProcConfig)ob;
		if (!TextUtil.strEqualIgnoreCase(primaryDataSource, rpc.primaryDataSource)) 
			return false;
		if (!TextUtil.strEqualIgnoreCase(backup1DataSource, rpc.backup1DataSource)) 
			return false;
		if (!TextUtil.strEqual(backup2DataSource, rpc.backup2DataSource)) 
			return false;
		if (!TextUtil.strEqual(connectUser, rpc.connectUser)) 
			return false;
		if (whenToRunCode != rpc.whenToRunCode) 
			return false;
		if (whenRunInterval != rpc.whenRunInterval) 
			return false;
		if (startSecondOfDay != rpc.startSecondOfDay) 
			return false;
		if (runDecodes != rpc.runDecodes) 
			return false;
		if (includeDelimiters != rpc.includeDelimiters) 
			return false;
		if (!TextUtil.strEqual(decodesOutputFormat, rpc.decodesOutputFormat)) 
			return false;
		if (!TextUtil.strEqual(decodesOutputTimeZone, rpc.decodesOutputTimeZone)) 
			return false;
		if (!TextUtil.strEqual(delimBefore, rpc.delimBefore)) 
			return false;
		if (!TextUtil.strEqual(delimAfter, rpc.delimAfter)) 
			return false;
		if (whereToPutCode != rpc.whereToPutCode)
			return false;
		if (outputPeriodicHours != rpc.outputPeriodicHours) 
			return false;
		if (outputPeriodicMinutes != rpc.outputPeriodicMinutes) 
			return false;
		if (!TextUtil.strEqual(outputDirectory, rpc.outputDirectory)) 
			return false;
		if (!TextUtil.strEqual(outputConsumerName, rpc.outputConsumerName)) 
			return false;
		if (!TextUtil.strEqual(outputFilenameTemplate, rpc.outputFilenameTemplate)) 
			return false;
		if (!TextUtil.strEqual(pipeCommand, rpc.pipeCommand)) 
			return false;
		if (!TextUtil.strEqual(consumerArg, rpc.consumerArg)) 
			return false;
		if (execCmdAfterFile != rpc.execCmdAfterFile) 
			return false;
		if (!TextUtil.strEqual(cmdAfterFile, rpc.cmdAfterFile)) 
			return false;
		if (ignoreSensorLimits != rpc.ignoreSensorLimits) 
			return false;
		if (removeRedundantData != rpc.removeRedundantData) 
			return false;
		if (onlyExecuteScriptsNamed != rpc.onlyExecuteScriptsNamed) 
			return false;
		if (enableComputation != rpc.enableComputation) 
			return false;
		if (autoBuildRDBFname != rpc.autoBuildRDBFname) 
			return false;
		if (!TextUtil.strEqual(scriptsName, rpc.scriptsName)) 
			return false;
		if (!TextUtil.strEqual(configFile, rpc.configFile)) 
			return false;
		if (!TextUtil.strEqual(rdbFileDir, rpc.rdbFileDir)) 
			return false;
		if (!TextUtil.strEqual(presentationGroup, rpc.presentationGroup)) 
			return false;
		if (!otherProps.equals(rpc.otherProps))
			return false;
		
		return true;
	}

	/**
	 * Returns null until read() has run.
	 */
	public Vector getReadWarnings() { return readWarnings; }
	public boolean hasReadWarnings() 
		{ return readWarnings != null && readWarnings.size() > 0; }
	
	public static void main(String[] args)
		throws IOException
	{
		RetProcConfig rpc = new RetProcConfig();
		// Expects a proc file path as the first argument and writes a round-tripped copy beside it
		// with ".copy" appended.
		File f = new File(args[0]);
		rpc.read(f);
		File cpy = new File(f.getPath() + ".copy");
		rpc.writeToFile(cpy);
		System.out.println("Read config and wrote to '" + cpy.getPath() + "'");
	}
}
