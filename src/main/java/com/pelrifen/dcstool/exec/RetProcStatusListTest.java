/*
 * Runs a manual check of the status list: main parses the command line, lowers the minimum log
 * priority to 0, starts the monitor thread, registers itself as an observer, waits ten minutes,
 * then stops the monitor. Each notification prints the list sorted five ways.
 */
package com.pelrifen.dcstool.exec;

import com.pelrifen.util.DcsCmdLineArgs;

import ilex.util.Logger;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

class RetProcStatusListTest implements Observer
{
	public RetProcStatusListTest()
	{
	}
	
	public void setUp()
	{
		RetProcStatusList rpsl = RetProcStatusList.instance();
		rpsl.startMonitor();
	}
	
	public void runTest()
	{
		RetProcStatusList rpsl = RetProcStatusList.instance();
		// The observer is added after setUp started the monitor, so a notification sent before
		// this line is not printed.
		rpsl.addObserver(this);
		// 600000 ms is ten minutes; an interrupt just ends the wait early.
		try { Thread.sleep(600000L); } catch(InterruptedException ex) {}
		System.out.println("runTest done");
	}
	
	public void tearDown()
	{
		RetProcStatusList rpsl = RetProcStatusList.instance();
		rpsl.stopMonitor();
	}
	
	public void update(Observable rpslo, Object arg)
	{
		// update runs on whichever thread called notifyObservers, normally the monitor thread
		// inside loadList.
		RetProcStatusList rpsl = (RetProcStatusList)rpslo;
		Vector rsl = rpsl.getSortedByName();
		System.out.println("----- Sorted by Name:");
		printList(rsl);
		rsl = rpsl.getSortedByStatus();
		System.out.println("----- Sorted by Status:");
		printList(rsl);
		rsl = rpsl.getSortedByMsgsThisRun();
		System.out.println("----- Sorted by MsgsThisRun:");
		printList(rsl);
		rsl = rpsl.getSortedByMsgsToday();
		System.out.println("----- Sorted by MsgsToday:");
		printList(rsl);
		rsl = rpsl.getSortedByDataSource();
		System.out.println("----- Sorted by DataSource:");
		printList(rsl);
	}
	
	private void printList(Vector rsl)
	{
		for(Iterator it = rsl.iterator(); it.hasNext(); )
		{
			RetProcStatus rps = (RetProcStatus)it.next();
			System.out.println(rps.toString());
		}
	}
	
	static DcsCmdLineArgs cmdLineArgs
			= new DcsCmdLineArgs("test");

	public static void main(String args[])
	{
		cmdLineArgs.parseArgs(args);
		Logger.instance().setMinLogPriority(0);

		RetProcStatusListTest theTest = new RetProcStatusListTest();
		theTest.setUp();
		theTest.runTest();
		theTest.tearDown();
	}
}
