/*
 * Runs one scheduler thread that keeps the set of running retrieval processes in step with the run
 * list. main sets up a tee logger that also feeds a queue logger, loads the DECODES database and
 * starts the thread. run then takes a lock file, checks the license, starts a UI server on its own
 * thread and polls once a second: it re-evaluates the run list when it has changed, drops
 * processes that stopped on their own, and re-reads the platform list every ten minutes. shutdown
 * only sets a flag; the loop then stops every process, releases the lock, waits two seconds and
 * exits the JVM.
 */
package com.pelrifen.dcstool.exec;

import com.pelrifen.analysis.tsdb.TsdbConsumer;
import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.dcstool.ToolkitVersion;
import com.pelrifen.decodes.DcstoolDecodesInit;
import com.pelrifen.li.Sn;
import com.pelrifen.util.DcsCmdLineArgs;

import decodes.db.Database;
import decodes.db.DatabaseException;
import decodes.util.DecodesException;

import ilex.util.Logger;
import ilex.util.QueueLogger;
import ilex.util.ServerLock;
import ilex.util.ServerLockable;
import ilex.util.TeeLogger;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import lrgs.gui.DecodesInterface;

/**
The main class for the Retrieval Process Scheduler. This class starts and
stops the retrieval processes named in the run list.
*/
public class RetProcScheduler
	extends RetProcThread
	implements ServerLockable
{
	private boolean shutdownFlag;
	/**
	 * Starts at 0, so the first loop pass always evaluates the run list.
	 */
	private long lastRunListEval;
	/**
	 * Holds one RetProcExec per running process; entries are added only by evaluateRunList and
	 * removed either there or by the main loop.
	 */
	private Vector retProcs;
	private ServerLock myServerLock;
	private RunList myRunList;
	/**
	 * Static because main must create it before the thread starts; run hands it to the UI server.
	 */
	private static QueueLogger queueLogger;
	/**
	 * Reset both by the ten-minute refresh and whenever a new process is started, so a start
	 * postpones the next timed refresh.
	 */
	private long lastPlatformListLoad;
	
	/**
	 * Constructor for the scheduler.
	 */
	public RetProcScheduler()
	{
		super();
		setName("RetProcScheduler");
		shutdownFlag = false;
		retProcs = new Vector();
	}
	
	/**
	Runs the scheduler loop until shutdown, then exits the JVM.
	*/
	public void run()
	{
		lastPlatformListLoad = System.currentTimeMillis();
		DcsToolConfig dcsToolConfig = DcsToolConfig.instance();
		String lockFileName = dcsToolConfig.getDcsToolHome() + 
				File.separator + "scheduler.lock";
		myServerLock = new ServerLock(lockFileName);
		// If another holder has the lock, the JVM exits with status 0 before any process is
		// started.
		if (!myServerLock.obtainLock(this))
		{
			Logger.instance().log(Logger.E_FAILURE,
				"Lock file '" + lockFileName + "' already taken. "
				+ "Is another instance of the scheduler already running?");
			System.exit(0);
		}
		
		myRunList = RunList.instance();

        // A failed check sets shutdownFlag, so the loop body never runs and control goes straight
        // to the shutdown path.
        checkLicense();

        try {
			// Depends on main having set queueLogger first; if construction fails, the scheduler
			// keeps running without a UI.
			UIServer uiServer = new UIServer(queueLogger);
			// The uiServerThread is only here to run the uiServer.
			Thread uiServerThread = new Thread() {
				public void run() {
					try { uiServer.listen();
					}
					catch (IOException ex) 
					{
					failure("User Interface Listening Socket Error: " + ex);
					}
				}
			};
			uiServerThread.start();
		}
		catch (IOException ex) {
			failure("Cannot create User Interface server: " + ex
			+ " -- no events or status available.");
		}

		while(!shutdownFlag)
		{
			// The >= comparison also re-evaluates when the run list's modification time equals the
			// last evaluation time.
			if (myRunList.lastModified() >= lastRunListEval)
				evaluateRunList();
			
			// Remove any retProcs that have shutdown on their own.
			Iterator it = retProcs.iterator();
			while(it.hasNext())
			{
				RetProcExec rpe = (RetProcExec)it.next();
				if (rpe.isShutdown())
				{
					Logger.instance().log(Logger.E_INFORMATION, 
							"Retrieval Process '" + rpe.getProcName() + "' has shutdown.");
					it.remove();
				}
			}
			
			// Refresh our list of platforms every 10 minutes.
			if (System.currentTimeMillis() - lastPlatformListLoad > (10*60*1000L))
			{
				Logger.instance().info("Re-reading platform list.");
				try
				{
					Database.getDb().platformList.read();
				}
				catch (DatabaseException ex)
				{
					Logger.instance().warning("Cannot (re)read platform list: " + ex);
				}
				lastPlatformListLoad = System.currentTimeMillis();
			}
			

			try { sleep(1000L); }
			catch(InterruptedException ex) {}
		}
		
		// For each running process, set shutdown flag
		Iterator it = retProcs.iterator();
		while(it.hasNext())
		{
			RetProcExec rpe = (RetProcExec)it.next();
			rpe.shutdown("Sched-Stopped");
		}

		myServerLock.releaseLock();
		
		// Let shutdown threads finish themselves up.
		try { sleep(2000L); }
		catch(InterruptedException ex) {}
		
		System.exit(0);
	}
	
	/**
	 * Executive code to read the runlist and evaluate which retrieval processes
	 * should be running.
	 */
	private void evaluateRunList()
	{
		// Mark and sweep: every process is unmarked, run list names re-mark existing processes or
		// create new ones, and any still unmarked are stopped.
		myRunList.refresh();
		lastRunListEval = System.currentTimeMillis();
		Iterator it = retProcs.iterator();
		while(it.hasNext()) {
			RetProcExec rpe = (RetProcExec)it.next();
			rpe._checked = false;
		}
		
		Iterator it1 = myRunList.getList().iterator();
		while(it1.hasNext())
		{
			String procname = (String)it1.next();
			RetProcExec rpe = find(procname);
			if (rpe != null)
				rpe._checked = true;
			else
			{
				try
				{
					String cnfgPath = DcsToolConfig.instance().getRetProcDir()
						+ File.separator + procname + ".proc";
					// The config path is the retrieval process directory plus the name and
					// ".proc"; if construction throws IOException the name is skipped until the
					// run list changes again.
					rpe = new RetProcExec(cnfgPath);
					rpe._checked = true;
					try
					{
						// The platform list is reloaded just before each new process starts.
						Database.getDb().platformList.read();
					}
					catch (DatabaseException ex)
					{
						Logger.instance().warning("Cannot (re)read platform list at proc-start: " + ex);
					}
					lastPlatformListLoad = System.currentTimeMillis();
					rpe.start();
					retProcs.add(rpe);
					rpe.setName(rpe.getProcName());
				}
				catch(IOException ex)
				{
					Logger.instance().log(Logger.E_FAILURE,
						"Cannot create RetProc executive: " + ex);
				}
			}
		}
		
		// Stop any processes no longer in the run list.
		for(Iterator it2 = retProcs.iterator(); it2.hasNext(); )
		{
			RetProcExec rpe = (RetProcExec)it2.next();
			if (!rpe._checked)
			{
				rpe.shutdown("Stopped");
				it2.remove();
			}
			
		}
	}
	
	/**
	 * Linear search by process name; returns null when no running process has that name, and
	 * procname must not be null.
	 */
	public RetProcExec find(String procname)
	{
		Iterator it = retProcs.iterator();
		while(it.hasNext()) {
			RetProcExec rpe = (RetProcExec)it.next();
			if (procname.equals(rpe.getProcName()))
				return rpe;
		}
		return null;
	}

	/**
	 * Only sets the flag; the run loop sees it within about one second.
	 */
	public void shutdown()
	{
		shutdownFlag = true;
	}

	/**
	 * ServerLockable callback; it routes through shutdown, so the normal stop sequence runs.
	 */
	public void lockFileRemoved()
	{
		warning("Retrieval Process Scheduler Exiting -- Lock File Removed.");
		shutdown();
	}
	
    /**
     * Checks the software license; shuts down if it is not valid.
     */
    private void checkLicense() {
    	// Codes -3, -1 and -2 select the specific wording; any other failure falls through to the
    	// last message.
    	int ln = DtkL.check();
    	if (ln < 0 || !Sn.dcstoolOK()) {
    		failure("Your Software License " 
    			+ (ln == -3 ? "cannot be read"
    				: (ln == -1 ? "has expired"
    					: (ln == -2 ? "is invalid for this machine"
    						: "does not include the DCS Toolkit")))
    			+ ". Please contact Acme Systems, Inc. "
    			+ "(www.vendor.example)");
    		try {
    			Thread.sleep(5000L);
    		} catch (InterruptedException ex){}
    		// The five-second pause gives the failure message time to be logged before the flag is
    		// set.
    		shutdown();	
    	}
    	else
    		info("Valid DCS Tooklit Software License, Serial Number " + ln);
    }
    
    static DcsCmdLineArgs cmdLineArgs = new DcsCmdLineArgs("RetProcScheduler");
    
	public static void main(String[] args)
	{
		cmdLineArgs.parseArgs(args);
		Logger fl = Logger.instance();
		
		// A TeeLogger sends log output both to the regular log and to
		// the QueueLogger used by the UI server.
		TimeZone tmpTz = fl.getTz(); // get tz from our provided params
		// Both loggers take the process name and minimum priority of the logger built from the
		// command-line arguments.
		queueLogger = new QueueLogger(fl.getProcName());
		TeeLogger tl = new TeeLogger(fl.getProcName(),fl,queueLogger);
		tl.setTimeZone(tmpTz);
		Logger.setLogger(tl);
		queueLogger.setMinLogPriority(fl.getMinLogPriority());
		tl.setMinLogPriority(fl.getMinLogPriority());
		Logger.instance().log(Logger.E_INFORMATION, 
			"RetProcScheduler version "
			+ ToolkitVersion.startTag() 
			+ " Starting.");
		
		DcsToolConfig dtc = DcsToolConfig.instance();
		
		// Load Decodes Database
		try
		{
			DcstoolDecodesInit.preDbLoad();
			DecodesInterface.initDecodes(dtc.getDecodesPropFile(),
				dtc.getUseEditDb());
			DcstoolDecodesInit.postDbLoad();
		}
		catch(DecodesException ex)
		{
			Logger.instance().log(Logger.E_FAILURE,
				"Error initializing DECODES database: " + ex);
			// Without a loaded database the scheduler exits with status 1 and never starts.
			System.exit(1);
		}
		
		TsdbConsumer.kludgeToLeaveConnOpen = true;
		
		// Runs run() on its own thread; main returns right after.
		RetProcScheduler rps = new RetProcScheduler();
		rps.start();
	}
}
