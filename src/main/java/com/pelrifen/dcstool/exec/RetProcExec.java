package com.pelrifen.dcstool.exec;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.dcstool.ToolkitVersion;
import com.pelrifen.decodes.DcstoolDecodesInit;
import com.pelrifen.util.DailySchedule;
import com.pelrifen.util.DcsCmdLineArgs;
import com.pelrifen.util.SignalFileHandler;
import com.pelrifen.util.SignalFileMonitor;
import com.pelrifen.util.SignalFileSender;

import decodes.comp.ComputationProcessor;
import decodes.consumer.FileConsumer;
import decodes.db.DataSource;
import decodes.db.Database;
import decodes.db.Platform;
import decodes.db.RoutingSpec;
import decodes.util.DecodesException;

import ilex.cmdline.BooleanToken;
import ilex.cmdline.StringToken;
import ilex.util.FailureException;
import ilex.util.Logger;
import ilex.util.PropertiesUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import lrgs.common.SearchCriteria;
import lrgs.gui.DecodesInterface;

/**
This class is the main class for the Retrieval Process Executive for DCS Toolkit.
Once started, this class does the following:

<ol>
<li>Start a monitor to watch for signal files.</li>
<li>Cycle until stopped:
<ol>
  <li> When it is time to run, initialize RoutingSpec, Consumer, SearchCriteria,
       and DataSource objects.</li>
  <li> Set the next-run date/time</li>
  <li> Pass this off to an RetProcRSThread object, which executes the
       RoutingSpec and returns when it completes.</li>
</ol>
</li>
<li> When stopped (by signal or lock file removal) release the lock and
     write the final status.</li>
</ol>
*/
public class RetProcExec extends RetProcThread
	implements SignalFileHandler, ilex.util.ServerLockable
{
	private File configFile;
	private RetProcConfig myConfig;
	private RetProcStatus myStatus;
	private boolean shutdownFlag;
	private SignalFileMonitor mySignalMonitor;
	private RoutingSpec routingSpec;
	private boolean ignoreSensorLimits;
	private Properties rsProps;
	DailySchedule myDailySchedule;
	DailySchedule myFileSchedule;
	private long lastStatusUpdate;
	public boolean _checked;
	private ilex.util.ServerLock myServerLock;
	private ComputationProcessor compProcessor;

	/** Runs the routing spec for the current execution. */
	private RetProcRSThread rsThread = null;

	/**
	  Constructs the main RetProcExec object from a process configuration file.
	  @param procfilePath path to the .proc configuration file.
	*/
	public RetProcExec(String procfilePath)
		throws IOException
	{
		super();
		ignoreSensorLimits = false;
		configFile = new File(procfilePath);
		myConfig = new RetProcConfig();
		myConfig.read(configFile);

		// The status file sits beside the config file and shares its base name, so "x.proc" gives
		// "x.stat"; a path without ".proc" just gets ".stat" appended.
		String statpath = procfilePath;
		int idx = statpath.lastIndexOf(".proc");
		if (idx != -1)
			statpath = statpath.substring(0, idx);
		statpath = statpath + ".stat";

		// The process name is the file name without directory or ".proc" suffix, and names the
		// thread, the status, the search criteria file and the run list entry.
		String procname = configFile.getName();
		idx = procname.lastIndexOf(".proc");
		if (idx != -1)
			procname = procname.substring(0, idx);
		this.setName(procname);

		myStatus = new RetProcStatus(statpath, procname);
		// Backdating by ten seconds puts the first updateStatus call in a fresh hour only when
		// startup falls just after an hour boundary, so counters roll over as if time had passed
		// since the last write.
		lastStatusUpdate = System.currentTimeMillis() - 10000L;
		try
		{
			// A missing or unreadable status file is not fatal; the process starts with the status
			// object's initial counters.
			myStatus.loadFromFile();
		}
		catch(IOException ex)
		{
			info("Cannot read status, assuming this is first proc run: " + ex);
		}
		myStatus.status = "Initializing";
		shutdownFlag = false;
		compProcessor = null;
	}

	/**
	  This thread cycles at most once per second. Checks for:
	  - Shutdown request
	  - Time to do another retrieval.
	  - Config changed.
	*/
	public void run()
	{
		// Attempt to obtain the server lock.
		String lockpath = configFile.getPath();
		int idx = lockpath.lastIndexOf(".proc");
		if (idx != -1)
			lockpath = lockpath.substring(0, idx);
		// The lock file shares the base name of the config file; a second instance with the same
		// config fails to get the lock and exits without touching status.
		lockpath = lockpath + ".lock";
		myServerLock = new ilex.util.ServerLock(lockpath);
		if (!myServerLock.obtainLock(this))
		{
			Logger.instance().log(5,
				"Lock file '" + lockpath + "' already taken. "
				+ "Another instance of this Retrieval Process is running.");
			shutdownFlag = true;
			return;
		}

		info("Starting Retrieval Process (" + ToolkitVersion.startTag()
			+ ") ==============");
		try
		{
			// Don't overwrite existing output files.
			FileConsumer.defaultFileOverwrite = false;

			Database decodesDb = Database.getDb();
			// DECODES initialization runs while holding the shared database object so other
			// threads using the same database do not see it half loaded.
			synchronized(decodesDb)
			{
				if (myConfig.runDecodes)
				{
					DcstoolDecodesInit.preDbLoad();
					DecodesInterface.initializeForDecoding();
					DcstoolDecodesInit.postDbLoad();
				}
				else if (decodesDb.networkListList.size() == 0)
					decodesDb.networkListList.read();
			}
		}
		catch (DecodesException ex) 
		{
			failure("Cannot initialize DECODES: " + ex);
			myStatus.status = "ERROR-DECODES";
			return;
		}

		try
		{
			debug2("Starting signal monitor.");
			mySignalMonitor = new SignalFileMonitor(this,
				DcsToolConfig.instance().getRetProcDir(),
				myStatus.getName());
			mySignalMonitor.start();
		}
		catch (FailureException ex)
		{
			failure("Cannot start signal monitor: " + ex);
			myStatus.status = "ERROR-Internal-1";
			return;
		}

		determineSchedule();

		// Each pass writes status, runs at most one retrieval, then sleeps about a second, so the
		// loop cycles no faster than once per second unless a config change forces an immediate
		// pass.
		while (!shutdownFlag)
		{
			myStatus.status = "Waiting";
			updateStatus();

			if (timeToExecute())
			{
				try { execute(); }
				catch(RetProcExecException ex)
				{
					failure(ex.toString());
					// An execution error stops the loop but still falls through to the final
					// status write, signal monitor shutdown and lock release below.
					shutdown("ERROR-Exec");
					break;
				}
			}

			// Check for config change. If changed, re-read config
			if (checkForConfigChange())
			{
				try { myConfig.read(configFile); }
				catch(IOException ex)
				{
					failure("Cannot read configuration: " + ex);
					myStatus.status = "ERROR-Config";
					// This return skips the lock release and signal monitor shutdown done after
					// the loop.
					return;
				}
				determineSchedule();
				continue;
			}
			try { sleep(1000L); } catch(InterruptedException ex) {}
		}

		// Write the final status before exiting.
		lastStatusUpdate = System.currentTimeMillis();
		updateStatus();

		mySignalMonitor.shutdown();
		// Set again because the loop may have ended through a path that did not call shutdown.
		shutdownFlag = true;
		myServerLock.releaseLock();
		Logger.instance().info("Retrieval Process '" + getName() + "' exiting.");
	}

	/**
	  Called when the process is sent the SIGTERM signal or the lock file
	  is removed.
	  @param endStatus Status to be recorded on clean exit.
	*/
	public void shutdown(String endStatus)
	{
		// Repeat calls are ignored so the first end status is kept and the routing spec thread is
		// stopped only once.
		if (shutdownFlag)
			return;
		Logger.instance().info("Shutdown (" + endStatus
			+ ") called for process " + getName()); 
		if (rsThread != null)
			rsThread.shutdown();
		// An error status recorded earlier is never replaced by the normal end status.
		if (!myStatus.status.startsWith("ERR"))
			myStatus.status = endStatus;
		shutdownFlag = true;
	}
	public boolean isShutdown() { return shutdownFlag; }

	/** 
	  Called when a signal must be handled by this process.
	  @param signum signal number of signal to handle.
	*/
	public void handleSignal(int signum)
	{
		// Only SIGTERM stops the process; others are logged and ignored.
		if (signum == SignalFileSender.SIGTERM)
		{
			info("Shutting down due to signal " + signum);
			shutdown("Terminated");
		}
		else
			warning("Ignoring unsupported signal " + signum);
	}

	/**
	  Override from ServerLockable interface.
	  Called when lockfile is removed. Should shutdown.
	*/
	public void lockFileRemoved()
	{
		if (shutdownFlag)
			return;
		info("Exiting -- Lock File Removed.");
		shutdown("Stopped");
	}

	/**
	  Called after configuration is read or re-read.
	  This method determines the next time to run. It also sets up the
	  schedule for periodic output files.
	*/
	protected void determineSchedule()
	{
		debug3("determineSchedule()");

		myDailySchedule = null;
		// 'H' and 'M' run on a fixed daily grid from startSecondOfDay every N hours or minutes;
		// e.g. interval 2 with 'H' gives a 7200-second period. Any other code leaves no schedule,
		// so timeToExecute is always true.
		if (myConfig.whenToRunCode == 'H')
			myDailySchedule = new DailySchedule(
				myConfig.startSecondOfDay, myConfig.whenRunInterval * 3600);

		else if (myConfig.whenToRunCode == 'M')
			myDailySchedule = new DailySchedule(
				myConfig.startSecondOfDay, myConfig.whenRunInterval * 60);

		else
			myStatus.nextRun = 0L; // immediate

		myStatus.nextRun = (myDailySchedule == null ? 0L : 
			myDailySchedule.getNextRunTime());

		// Schedule for periodic output files.
		myFileSchedule = null;
		if (myConfig.whereToPutCode == 'T')
		{
			// Periodic output files start at midnight; e.g. 1 hour 30 minutes gives a period of
			// 5400 seconds.
			myFileSchedule = new DailySchedule(0,
                                myConfig.outputPeriodicHours*3600
                              + myConfig.outputPeriodicMinutes*60);
		}
	}

	/**
	  Returns true if it is time to execute the retrieval process again.
	*/
	protected boolean timeToExecute()
	{
		// With no schedule every loop pass runs; for 'I' the run shuts the process down afterward,
		// for 'C' the routing spec runs until it returns.
		if (myDailySchedule == null)
			return true;

		if (myDailySchedule.isTimeToRun())
		{
			// Marking the run here keeps the same scheduled slot from firing again on the next
			// pass.
			myDailySchedule.justRan();
			return true;
		}
		else
			return false;
	}

	/**
	  Initialize all components necessary to run RoutingSpec.
	  @throws RetProcExecException on error.
	*/
	private void initializeComponents()
		throws RetProcExecException
	{
		debug3("initializeComponents()");
		routingSpec = new RoutingSpec(getName());

		// Always start out with the system properties & set local ones.
		routingSpec.properties = new Properties(System.getProperties());
		if (myConfig.connectUser != null && myConfig.connectUser.length() > 0)
			routingSpec.properties.setProperty("username", myConfig.connectUser);
		routingSpec.properties.setProperty("PROCNAME", myStatus.getName());
		if (myConfig.includeDelimiters)
		{
			if (myConfig.delimBefore != null && myConfig.delimBefore.length() > 0)
				routingSpec.properties.setProperty("ConsumerBefore", myConfig.delimBefore);
			if (myConfig.delimAfter != null && myConfig.delimAfter.length() > 0)
				routingSpec.properties.setProperty("ConsumerAfter", myConfig.delimAfter);
		}

		if (!myConfig.runDecodes)
		{
			routingSpec.outputFormat = "raw";
			// leave compProcessor as null
		}
		else
		{
			routingSpec.outputFormat = myConfig.decodesOutputFormat;
		}

		routingSpec.outputTimeZoneAbbr = myConfig.decodesOutputTimeZone;

		routingSpec.presentationGroupName = null;

		if (ignoreSensorLimits)
			routingSpec.properties.setProperty("nolimits", "true");

		initConsumer();  // sets routingSpec.consumerType and Arg
		initSearchCriteria();  // also sets since/until if needed.
		initDataSource();   // sets routingSpec.dataSource;
	}

	protected boolean checkForConfigChange()
	{
		// Config is never changed at runtime.
		return false;
	}

	/**
	  Reads the search criteria file for this process, if one exists, and
	  sets the routing spec's since/until times according to the run schedule.

	  @throws RetProcExecException on error.
	*/

	protected void initSearchCriteria()
		throws RetProcExecException
	{
		debug3("initSearchCriteria()");
		File scFile = new File(configFile.getParentFile(),
			myStatus.getName() + ".sc");

		// See if there's an existing search criteria file.
		SearchCriteria searchCrit = null;
		try
		{
			if (scFile.exists())
			{
				routingSpec.properties.setProperty("searchcrit", scFile.getPath());
				searchCrit = new SearchCriteria(scFile);
			}
		}
		catch(Exception ex)
		{
			warning("Can't access file '" + scFile.getPath()
				+ "': " + ex);
		}

		switch(myConfig.whenToRunCode)
		{
		case 'H':
			// Set Since Time now minus the interval minus 5 minutes
			routingSpec.sinceTime = "now - " + myConfig.whenRunInterval
				+ " hours 5 minutes";
			// Set Until.
			routingSpec.untilTime = "now";
			break;
		case 'M':
			// The minute schedule overlaps by 15 seconds; e.g. interval 10 gives "now - 10 minutes
			// 15 seconds".
			routingSpec.sinceTime = "now - " + myConfig.whenRunInterval
				+ " minutes 15 seconds";
			// Set Until.
			routingSpec.untilTime = "now";
			break;
		// A one-time run keeps since/until from the search criteria file and only defaults the
		// until time to now when that file gives none.
		case 'I':
			// Since/until may have been specified in search crit. if not, specify until=now
			if (searchCrit == null
			 || searchCrit.getLrgsUntil() == null || searchCrit.getLrgsUntil().length() == 0)
				routingSpec.untilTime = "now";
			break;
		default:
			break;
		}
	}

	/**
	  Initialize DataSource for use by routing spec. Assign to
	  RoutingSpec member variable.
	  @throws RetProcExecException
	*/
	protected void initDataSource()
		throws RetProcExecException
	{
		debug3("initDataSource()");
		// Add the primary, backup-1, and backup-2 to a group dbds
		DataSource groupDbDs = new DataSource(myStatus.getName(), "hotbackupgroup");
		int numMembers = 0;
		if (myConfig.primaryDataSource != null)
		{
			DataSource dbds = Database.getDb().dataSourceList.get(
				myConfig.primaryDataSource);
			// Members are numbered in the order found, so a missing primary makes backup-1 member
			// 0.
			groupDbDs.addGroupMember(numMembers++, dbds);
		}
		if (myConfig.backup1DataSource != null)
		{
			DataSource dbds = Database.getDb().dataSourceList.get(
				myConfig.backup1DataSource);
			groupDbDs.addGroupMember(numMembers++, dbds);
		}
		if (myConfig.backup2DataSource != null)
		{
			DataSource dbds = Database.getDb().dataSourceList.get(
				myConfig.backup2DataSource);
			groupDbDs.addGroupMember(numMembers++, dbds);
		}
		// With no input source configured the run fails before any routing spec thread is created.
		if (numMembers == 0)
		{
			String msg = "No data sources specified!";
			failure(msg);
			myStatus.status = "ERROR-No-Input";
			throw new RetProcExecException(msg);
		}

		routingSpec.dataSource = groupDbDs;

		// Make sure a timeout is set.
		String timeout = PropertiesUtil.getIgnoreCase(routingSpec.properties,
			"lrgs.timeout");
		if (timeout == null || timeout.length() == 0)
			routingSpec.properties.setProperty("lrgs.timeout", "1800");
	}

	/**
	  Initialize consumer type and argument for use by routing spec.
	  @throws RetProcExecException on an unknown output code.
	*/
	protected void initConsumer()
		throws RetProcExecException
	{
		debug3("initConsumer()");
		String fn;
		// Only the 'R' and 'T' file outputs use this combined path; 'M' passes the directory and
		// template separately.
		if (myConfig.outputDirectory != null
		 && myConfig.outputDirectory.trim().length() > 0)
			fn = myConfig.outputDirectory.trim() + File.separator
				+ myConfig.outputFilenameTemplate;
		else
			fn = myConfig.outputFilenameTemplate;

		switch (myConfig.whereToPutCode)
		{
		case 'C':
			routingSpec.consumerType = myConfig.outputConsumerName;
			routingSpec.consumerArg = myConfig.consumerArg;
			break;
		case 'M':
			routingSpec.consumerType = "directory";
			routingSpec.consumerArg = myConfig.outputDirectory;
			if (myConfig.outputFilenameTemplate != null
			 && myConfig.outputFilenameTemplate.trim().length() > 0)
			 	routingSpec.properties.setProperty("filename",
			 		myConfig.outputFilenameTemplate);
			break;
		case 'P':
			routingSpec.consumerType = "pipe";
			routingSpec.consumerArg = myConfig.pipeCommand;
			break;
		case 'R':
			routingSpec.consumerType = "file";
			routingSpec.consumerArg = fn;
			break;
		case 'T':
			routingSpec.consumerType = "file";
			routingSpec.consumerArg = fn;
			break;
		default:
			String msg = "Unknown whereToPutCode '" + myConfig.whereToPutCode + "'";
			myStatus.status = "ERROR-Config-2";
			failure(msg);
			throw new RetProcExecException(msg);
		}
		if (myConfig.execCmdAfterFile && myConfig.cmdAfterFile != null
		 && myConfig.cmdAfterFile.trim().length() > 0)
		 	// pass the command-after-file property to the consumer.
			routingSpec.properties.setProperty("cmdAfterFile", myConfig.cmdAfterFile);
	}

	/**
	  Execute a single retrieval process.  Call this only when it is
	  time to run. This method will initialize the components (dbds, consumer,
	  and search criteria as needed) and start messages flowing from the LRGS.
	  It returns when the retrieval is complete or the running has been stopped.
	*/
	protected void execute()
		throws RetProcExecException
	{
		debug3("execute()");
		myStatus.status = "Run-Prep";
		myStatus.msgsThisRun = 0L;

		// Next run is recorded before the retrieval starts so the status file shows it while the
		// run is in progress.
		if (myConfig.whenToRunCode == 'H'
		 || myConfig.whenToRunCode == 'M')
			myStatus.nextRun = myDailySchedule.getNextRunTime();
		try { myStatus.writeToFile(); }
		catch(IOException ex)
		{
			warning("Cannot update status file '"
				+ myStatus.getFile().getPath() + "': " + ex);
		}

		initializeComponents();
		rsThread = new RetProcRSThread(this, routingSpec);
		rsThread.setValuesFromAdvancedTab(myConfig);
		rsThread.setSearchCriteriaNL(configFile, myStatus);
		rsThread.setStatusFile(null);
		myStatus.status = "Running";
		// Do the retrieval -- return when it completes.
		rsThread.run();	// wait for completion
		rsThread.copyStatus();
		try { myStatus.writeToFile(); }
		catch(IOException ex)
		{
			warning("Cannot update status file '"
				+ myStatus.getFile().getPath() + "': " + ex);
		}
		rsThread.clear();

		// Check for One-Time execution & shutdown
		if (myConfig.whenToRunCode == 'I')
		{
			// A one-time process ends after one run and removes its entry from the run list so it
			// is not started again.
			shutdown("Done");

			// Remove this process from the run list.
			RunList rl = RunList.instance();
			rl.refresh();
			rl.remove(myStatus.getName());
			rl.save();
		}
		else if (myConfig.whenToRunCode == 'C'
			  && !myStatus.status.startsWith("ERR"))
			myStatus.status = "Stopped";
	}

	public RetProcStatus getStatus() { return myStatus; }

	public RetProcConfig getConfig() { return myConfig; }

	/**
	  Returns a descriptive string identifying a platform.
	  @param p Platform
	  @return platform ID, site name and transport ID.
	*/
	public String pidString(Platform p)
	{
		StringBuffer pid = new StringBuffer();
		// Checked before any field access so logging a missing platform cannot fail.
		if (p == null)
			return "(null platform)";
		pid.append("PlatformID=");
		pid.append(p.getId());
		pid.append(", site=");
		pid.append(p.getSiteName());
		pid.append(", Transport ID=");
		pid.append(p.getPreferredTransportId());
		return pid.toString();
	}
	
	/**
	 * @return the name of the (currently executing) proc for logging purposes
	 */
	public String getProcName()
	{
		return myStatus != null ? myStatus.getName() : "anon";
	}

	private void updateStatus()
	{
		long now = System.currentTimeMillis();
		long lastHour = lastStatusUpdate / 3600000L;
		long thisHour = now / 3600000L;
		// Counters roll only when the hour number changes; a gap of several hours still moves only
		// the current hour into last hour, and daily counters roll likewise by day number.
		if (thisHour != lastHour)
		{
			myStatus.msgsLastHour = myStatus.msgsThisHour;
			myStatus.msgsThisHour = 0L;
			long lastDay = lastHour / 24L;
			long thisDay = thisHour / 24L;
			if (thisDay != lastDay)
			{
				myStatus.msgsYesterday = myStatus.msgsToday;
				myStatus.msgsToday = 0L;
			}
		}
		lastStatusUpdate = now;
		try { myStatus.writeToFile(); }
		catch(IOException ex)
		{
			warning("Cannot update status file '"
				+ myStatus.getFile().getPath() + "': " + ex);
		}
	}

	static DcsCmdLineArgs cmdLineArgs = new DcsCmdLineArgs("RetProcExec");
	static BooleanToken noLimitsArg = new BooleanToken("m",
		"Do NOT apply Sensor min/max limits.", "", 16, false);
	static StringToken scriptNameArg = new StringToken("s",
		"ScriptName", "", 20, "");
	static StringToken procNameArg = new StringToken("",
		"Retieval Proc Name", "", 3, "");
	static
	{
		cmdLineArgs.addToken(noLimitsArg);
		cmdLineArgs.addToken(scriptNameArg);
		cmdLineArgs.addToken(procNameArg);
	}

	public static void main(String args[])
	{
		cmdLineArgs.parseArgs(args);

		DcsToolConfig dtc = DcsToolConfig.instance();

		try
		{
			DecodesInterface.initDecodes(dtc.getDecodesPropFile(), dtc.getUseEditDb());
		}
		catch (DecodesException ex)
		{
			Logger.instance().log(5,
				"Error initializing DECODES database: " + ex);
			System.exit(1);
		}

		String procName = procNameArg.getValue();
		// If the name has no pathsep in it and doesn't exist in the current
		// dir, it is relative to the retrieval-process dir.
		if (procName.indexOf(File.separator) == -1)
		{
			File f = new File(procName);
			if (!f.exists())
				procName = dtc.getRetProcDir() + File.separator + procName;
		}

		RetProcExec rpe = null;
		try
		{
			rpe = new RetProcExec(procName);
		}
		catch(IOException ex)
		{
			Logger.instance().log(5,
				"Cannot create RetProc executive: " + ex);
			System.exit(1);
		}
		// Set before start so the first initializeComponents sees it.
		rpe.ignoreSensorLimits = noLimitsArg.getValue();
		rpe.start();
	}
}
