/*
 * Polls once a second and reloads the shared status list whenever more than updateMillis (3000 ms)
 * have passed since the last reload, until shutdown sets the stop flag.
 */
package com.pelrifen.dcstool.exec;

import ilex.util.Logger;

class StatusMonitorThread extends Thread
{
	long updateMillis = 3000L;
	boolean isShutdown = false;
	long lastUpdate;
	
	public void run()
	{
		Logger.instance().log(3,
			"Starting Retrieval Process Status Monitor Thread");
		while(!isShutdown)
		{
			long now = System.currentTimeMillis();
			// lastUpdate starts at 0, so the first pass reloads at once.
			if (now - lastUpdate > updateMillis)
			{
				lastUpdate = now;
				RetProcStatusList.instance().loadList();
			}
			try { sleep(1000L); }
			catch(InterruptedException ex) {}
		}
		Logger.instance().log(3,
			"Retrieval Process Status Monitor Thread exiting.");
	}
	
	void shutdown()
	{
		isShutdown = true;
	}
}
