/*
 * Keeps one shared list of retrieval-process status objects, rebuilt from the .stat and .proc
 * files in the configured retrieval-process directory. loadList marks every entry unchecked, loads
 * or creates an entry per .stat file, and adds an empty entry for each .proc file that has none.
 * It then drops entries still unchecked, syncs each entry's running flag from RunList and notifies
 * observers. StatusMonitorThread, started and stopped here, calls loadList periodically, and the
 * getSortedBy methods return sorted copies of the list.
 */
package com.pelrifen.dcstool.exec;

import com.pelrifen.dcstool.DcsToolConfig;

import ilex.util.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

public class RetProcStatusList
	extends Observable
{
	private static RetProcStatusList _instance = null;
	private static FileFilter configsOnly = new FileFilter() {
		public boolean accept(File path)
		{
			return path.getName().endsWith(".proc");
		}
	};
	private static FileFilter statusesOnly = new FileFilter() {
		public boolean accept(File path)
		{
			return path.getName().endsWith(".stat");
		}
	};

	private Vector statusVec = new Vector();
	private int updateSeconds = 5;
	private RetProcStatusComparator myComparator = new RetProcStatusComparator(0);
	private StatusMonitorThread monitorThread = null;

	/**
	 * Creates the single instance on the first call; the private constructor makes every caller
	 * share it.
	 */
	public static RetProcStatusList instance()
	{
		if (_instance == null)
			_instance = new RetProcStatusList();
		return _instance;
	}

	private RetProcStatusList()
	{
	}

	public void startMonitor()
	{
		// Returns early while the current monitor thread is alive, so repeated calls do not start
		// a second poller.
		if (monitorThread != null && monitorThread.isAlive())
			return;
		monitorThread = new StatusMonitorThread();
		monitorThread.start();
	}

	public void stopMonitor()
	{
		// Only sets the thread's stop flag; the thread exits after its current sleep of up to one
		// second.
		if (monitorThread != null)
			monitorThread.shutdown();
		monitorThread = null;
	}

	public Iterator iterator()
	{
		return statusVec.iterator();
	}

	/**
	 * Linear search by exact, case-sensitive name; returns null when no entry matches.
	 */
	RetProcStatus find(String name)
	{
		for(Iterator it = iterator(); it.hasNext(); )
		{
			RetProcStatus rps = (RetProcStatus)it.next();
			if (name.equals(rps.getName()))
				return rps;
		}
		return null;
	}

	/**
	 * Loads list from the directory configured as RetProcDir.
	 */
	public void loadList()
	{
		// Mark all status objects as unchecked
		for(Iterator it = iterator(); it.hasNext(); )
		{
			RetProcStatus rps = (RetProcStatus)it.next();
			// Clearing the flag first lets the final pass find entries whose files have
			// disappeared.
			rps.setChecked(false);
		}

		// Scan the status files and add entries for any new processes
		// and load status for each found.
		File parentDir = new File(DcsToolConfig.instance().getRetProcDir());
		File[] statuses = parentDir.listFiles(statusesOnly);
		if (statuses == null)
		{
			// Picks the first failing check in order, e.g. a path that exists but is a regular
			// file gives "Not a directory"; on this path the list and observers are left
			// untouched.
			String cause = !parentDir.exists() ? "Directory doesn't exist"
				: !parentDir.isDirectory() ? "Not a directory"
				: !parentDir.canRead() ? "Permission denied"
				: "unknown reason";
			String msg = "Cannot read list of Retrieval Process directories at '"
				+ parentDir.getPath() + "': " + cause;
			Logger.instance().log(5, msg);
			return;
		}
		for(int i=0; i<statuses.length; i++)
		{
			String procname = statuses[i].getName();
			// Strips the suffix, so "alpha.stat" becomes process name "alpha".
			int idx = procname.lastIndexOf(".stat");
			if (idx >= 0)
				procname = procname.substring(0, idx);
			idx = procname.lastIndexOf(File.separator);
			if (idx >= 0)
				procname = procname.substring(idx);
			RetProcStatus rps = find(procname);
			if (rps == null)
			{
				rps = new RetProcStatus(
					parentDir.getPath() + File.separator + procname + ".stat",
					procname);
				statusVec.add(rps);
			}
			// A read failure is only logged; the entry still counts as present with a status file.
			try { rps.loadFromFile(); }
			catch(IOException ex)
			{
				String msg = "Cannot read Retrieval Process Status from '"
					+ rps.getFile().getPath() + "': " + ex;
				Logger.instance().log(5, msg);
			}
			rps.setChecked(true);
			rps.setHasStatusFile(true);
		}
		
		// Now scan the .proc files and create an empty status object
		// for any process without a valid status file.
		File[] configs = parentDir.listFiles(configsOnly);
		if (configs != null)
			for(int i=0; i<configs.length; i++)
			{
				String procname = configs[i].getName();
				// Cuts at the first ".proc", so "x.proc.proc" yields "x".
				int idx = procname.indexOf(".proc");
				if (idx >= 0)
					procname = procname.substring(0, idx);
				RetProcStatus rps = find(procname);
				if (rps == null)
				{
					Logger.instance().log(2,
						"Creating empty status for proc '" + procname + "'");
					rps = new RetProcStatus(
						parentDir.getPath() + File.separator + procname + ".stat",
						procname);
					statusVec.add(rps);
				}
				rps.setChecked(true);
			}
		// Rereads the run list file so the running flags set below reflect its current contents.
		RunList.instance().refresh();

		// Now scan vec again. Any not checked are no longer in use.
		for(Iterator it = iterator(); it.hasNext(); )
		{
			RetProcStatus rps = (RetProcStatus)it.next();
			if (!rps.isChecked())
			{
				Logger.instance().log(2,
					"Removing deleted process from list '"
					+ rps.getName() + "'");
				// Removing through the iterator avoids a ConcurrentModificationException from the
				// surrounding loop.
				it.remove();
				continue;
			}
			boolean isRunning = RunList.instance().isRunning(rps.getName());
			if (isRunning != rps.getIsRunning())
				rps.setIsRunning(isRunning);
		}

		// Observable ignores notifyObservers unless setChanged was called first.
		setChanged();
		notifyObservers();
		clearChanged();
	}

	public Vector getSortedByName()
	{
		// Each sort method sets the shared comparator's key code before sorting a copy of the
		// list; this one uses key 0.
		myComparator.sortBy = 0;
		Vector ret = new Vector(statusVec);
		Collections.sort(ret, myComparator);
		return ret;
	}

	public Vector getSortedByStatus()
	{
		myComparator.sortBy = 1;
		Vector ret = new Vector(statusVec);
		Collections.sort(ret, myComparator);
		return ret;
	}

	public Vector getSortedByLastRetrieval()
	{
		myComparator.sortBy = 5;
		Vector ret = new Vector(statusVec);
		Collections.sort(ret, myComparator);
		return ret;
	}

	public Vector getSortedByMsgsThisRun()
	{
		myComparator.sortBy = 2;
		Vector ret = new Vector(statusVec);
		Collections.sort(ret, myComparator);
		return ret;
	}

	public Vector getSortedByMsgsToday()
	{
		myComparator.sortBy = 3;
		Vector ret = new Vector(statusVec);
		Collections.sort(ret, myComparator);
		return ret;
	}

	public Vector getSortedByNextRun()
	{
		myComparator.sortBy = 6;
		Vector ret = new Vector(statusVec);
		Collections.sort(ret, myComparator);
		return ret;
	}

	public Vector getSortedByDataSource()
	{
		myComparator.sortBy = 4;
		Vector ret = new Vector(statusVec);
		Collections.sort(ret, myComparator);
		return ret;
	}
}
