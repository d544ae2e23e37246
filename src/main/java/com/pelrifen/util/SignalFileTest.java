/*
 * Round-trip test: a monitor polling the current directory every 100 ms receives signal files 0 to
 * 19 made by a sender. handleSignal sets expect to -1 when the awaited number arrives, and run
 * then sends the next signal or moves on after 5 seconds.
 */
package com.pelrifen.util;

import ilex.util.FailureException;

/**
Test class for SignalFileMonitor and SignalFileSender.
*/
public class SignalFileTest
  implements SignalFileHandler
{
	int expect;
	public static final String appName = "SignalFileTest";

	public void run()
	{
		SignalFileMonitor monitor = null;
		try {
			monitor = new SignalFileMonitor(this, ".", appName);
			monitor.setSleepInterval(100L);
			monitor.start();

			SignalFileSender sender = new SignalFileSender(".");
			for(int signum = 0; 
				signum < 20; signum++)
			{
				// expect is shared with the monitor thread, which calls handleSignal.
				expect = signum;
				System.out.println("Sending signal " + signum);
				sender.sendSignal(appName, signum);
				long start = System.currentTimeMillis();
				while(expect != -1
					&& System.currentTimeMillis() - start < 5000L)
				{
					try { Thread.sleep(100L); } 
					catch(InterruptedException ex) {}
				}
			}
		}
		catch(FailureException ex)
		{
		}
		
		if (monitor != null)
			monitor.shutdown();
	}

	public void handleSignal(int signum)
	{
		System.out.println("Received Signal " + signum + ", "
			+ (expect == signum ? "(expected)"
			: "(UNEXPECTED)"));
		if (signum == expect)
			expect = -1;
	}

	public static void main(String argv[])
	{
		SignalFileTest top = new SignalFileTest();
		top.run();
	}
}
