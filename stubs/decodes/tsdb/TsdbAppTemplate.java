// Stand-in for decodes.tsdb.TsdbAppTemplate: start-up of a time-series database program (args, settings, connect, run).
package decodes.tsdb;

import decodes.util.CmdLineArgs;
import decodes.util.DecodesSettings;

import ilex.cmdline.IntegerToken;
import ilex.cmdline.StringToken;
import ilex.util.EnvExpander;
import ilex.util.FileLogger;
import ilex.util.Logger;
import ilex.util.StderrLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Template of a program that works on the time-series database. execute() parses the arguments,
 * reads decodes.properties and the config file (-c), creates the database object of the
 * configured class (DbClass), connects as the application named by -a, then calls runApp().
 * Failures go to the badConnect/authFileEx hooks, which by default print a message and stop the
 * program from running.
 */
public abstract class TsdbAppTemplate
{
	/** The database shared by all parts of the program. */
	public static TimeSeriesDb theDb = null;

	/** The command line arguments. */
	protected CmdLineArgs cmdLineArgs;
	/** -c config file. */
	protected StringToken cfgFileArg;
	/** -a application name. */
	protected StringToken appNameArg;
	/** -m model run id. */
	protected IntegerToken modelRunArg;
	/** Loading application id after connecting. */
	public int appId = -1;
	/** Set to stop execute() before runApp(). */
	protected boolean abortExecute = false;
	/** Contents of the config file. */
	protected Properties cfgProps = new Properties();

	/** @param logName default log file name, null for the default */
	public TsdbAppTemplate(String logName)
	{
		cmdLineArgs = new CmdLineArgs(false, logName);
		cfgFileArg = new StringToken("c", "config file", "", 16, "$DECODES_INSTALL_DIR/tsdb.conf");
		cmdLineArgs.addToken(cfgFileArg);
		appNameArg = new StringToken("a", "application name", "", 16, "utility");
		cmdLineArgs.addToken(appNameArg);
		modelRunArg = new IntegerToken("m", "model run id", "", 16, -1);
		cmdLineArgs.addToken(modelRunArg);
	}

	/**
	 * Runs the program.
	 * @param args command line arguments
	 * @throws Exception from runApp
	 */
	public void execute(String[] args)
		throws Exception
	{
		addCustomArgs(cmdLineArgs);
		cmdLineArgs.parseArgs(args);
		String logFile = cmdLineArgs.getLogFile();
		if (logFile != null && logFile.trim().length() > 0)
			Logger.setLogger(new FileLogger(appNameArg.getValue(), EnvExpander.expand(logFile.trim())));
		int dl = cmdLineArgs.getDebugLevel();
		if (dl > 0)
			Logger.instance().setMinLogPriority(dl == 1 ? Logger.E_DEBUG1 : dl == 2 ? Logger.E_DEBUG2 : Logger.E_DEBUG3);
		readDecodesProperties();
		if (!abortExecute)
		{
			try
			{
				initConfig();
			}
			catch(IOException ex)
			{
				authFileEx(EnvExpander.expand(cfgFileArg.getValue()), ex);
			}
		}
		if (!abortExecute)
		{
			try
			{
				createDatabase();
			}
			catch(Exception ex)
			{
				badConnect(appNameArg.getValue(), new BadConnectException("Cannot create database object: " + ex));
			}
			if (!abortExecute && theDb != null)
				tryConnect();
		}
		if (!abortExecute)
			runApp();
	}

	/** Adds the program's own arguments. @param cmdLineArgs the arguments */
	protected void addCustomArgs(CmdLineArgs cmdLineArgs)
	{
	}

	/** The program's work. @throws Exception on any failure */
	protected abstract void runApp()
		throws Exception;

	/**
	 * Loads $DECODES_INSTALL_DIR/decodes.properties into DecodesSettings, if the file exists.
	 * @throws Exception if the file cannot be read
	 */
	protected void readDecodesProperties()
		throws Exception
	{
		File f = new File(EnvExpander.expand("$DECODES_INSTALL_DIR/decodes.properties"));
		if (!f.canRead())
		{
			Logger.instance().debug1("No settings file " + f.getPath() + ", using defaults.");
			return;
		}
		Properties props = new Properties();
		try (FileInputStream fis = new FileInputStream(f))
		{
			props.load(fis);
		}
		DecodesSettings.instance().loadFromProperties(props);
	}

	/**
	 * Reads the config file named by -c into cfgProps and DbCompConfig.
	 * @throws IOException if it cannot be read
	 */
	public void initConfig()
		throws IOException
	{
		String fn = EnvExpander.expand(cfgFileArg.getValue());
		Properties props = new Properties();
		try (FileInputStream fis = new FileInputStream(fn))
		{
			props.load(fis);
		}
		cfgProps = props;
		DbCompConfig.instance().loadFromProperties(props);
	}

	/**
	 * Creates the database object of the class named by DbClass, unless one exists already.
	 * @throws ClassNotFoundException if the class is unknown
	 * @throws InstantiationException if it cannot be made
	 * @throws IllegalAccessException if it cannot be made
	 */
	@SuppressWarnings("deprecation")
	public void createDatabase()
		throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		if (theDb != null)
			return;
		String cls = cfgProps.getProperty("DbClass", "com.pelrifen.analysis.tsdb.TempestTsdb").trim();
		theDb = (TimeSeriesDb)Class.forName(cls).newInstance();
	}

	/**
	 * Connects as the application named by -a and sets appId; on failure calls badConnect.
	 * @return true if connected
	 */
	public boolean tryConnect()
	{
		String appName = appNameArg.getValue();
		try
		{
			if (theDb == null)
				throw new BadConnectException("No database object");
			appId = theDb.connect(appName, cfgProps);
			Logger.instance().debug1("Connected to the time-series database as '" + appName + "', appId=" + appId);
			return true;
		}
		catch(BadConnectException ex)
		{
			badConnect(appName, ex);
			return false;
		}
	}

	/** Closes and forgets the database. */
	public void closeDb()
	{
		if (theDb != null)
			theDb.closeConnection();
		theDb = null;
	}

	/**
	 * Called when the database cannot be reached. Prints the reason and stops the program.
	 * @param appName the application name
	 * @param ex the reason
	 */
	protected void badConnect(String appName, BadConnectException ex)
	{
		report("Cannot connect to the time-series database as '" + appName + "': " + ex.getMessage());
		abortExecute = true;
	}

	/**
	 * Called when the config file cannot be read. Prints the reason and stops the program.
	 * @param afn the file name
	 * @param ex the reason
	 */
	protected void authFileEx(String afn, Exception ex)
	{
		report("Cannot connect: cannot read config file '" + afn + "': " + ex);
		abortExecute = true;
	}

	private void report(String msg)
	{
		if (!(Logger.instance() instanceof StderrLogger))
			Logger.instance().failure(msg);
		System.err.println(msg);
	}
}
