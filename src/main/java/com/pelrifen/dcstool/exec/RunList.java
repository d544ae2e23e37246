/*
 * Tracks which retrieval processes are running, using a Java properties file named runlist under
 * the DcsTool home directory; a process counts as running when its name appears as a key. refresh
 * reloads the file into memory, add and remove change only the in-memory copy, and save writes it
 * back.
 */
package com.pelrifen.dcstool.exec;

import com.pelrifen.dcstool.DcsToolConfig;

import ilex.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class RunList
{
	private static RunList _instance = null;
	private Properties runningProcs;
	private File runlistfile;

	public static RunList instance()
	{
		if (_instance == null)
			_instance = new RunList();
		return _instance;
	}

	private RunList()
	{
		runlistfile = new File(DcsToolConfig.instance().getDcsToolHome()
			+ File.separator + "runlist");
		refresh();
	}

	public long lastModified()
	{
		return runlistfile.lastModified();
	}

	public synchronized void refresh()
	{
		// A fresh Properties replaces the old one first, so if the file cannot be read the list is
		// empty and isRunning returns false for every name.
		runningProcs = new Properties();
		try
		{
			FileInputStream fis = new FileInputStream(runlistfile);
			runningProcs.load(fis);
			fis.close();
		}
		catch(IOException ex)
		{
			Logger.instance().log(5,
				"Cannot read run list file '" + runlistfile.getPath() + "': " + ex);
		}
	}

	public synchronized void save()
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(runlistfile);
			runningProcs.store(fos, "Currently Running Retrieval Processes");
			fos.close();
		}
		catch(IOException ex)
		{
			Logger.instance().log(5,
				"Cannot write run list file '" + runlistfile.getPath() + "': " + ex);
		}
	}
	
	public synchronized boolean isRunning(String procName)
	{
		// Only the key's presence matters; the stored value is ignored.
		return runningProcs.getProperty(procName) != null;
	}
	
	public void add(String procName)
	{
		// Nothing reaches the file until save is called.
		runningProcs.setProperty(procName, "true");
	}
	
	public void remove(String procName)
	{
		runningProcs.remove(procName);
	}
	
	public synchronized Vector getList()
	{
		Vector ret = new Vector();
		for(Enumeration en = runningProcs.propertyNames(); en.hasMoreElements(); )
			ret.add(en.nextElement());
		return ret;
	}
	
	public static void main(String[] args)
	{
		Vector procs = RunList.instance().getList();
		for(int i=0; i<procs.size(); i++)
			System.out.println((String)procs.elementAt(i));
	}
}
