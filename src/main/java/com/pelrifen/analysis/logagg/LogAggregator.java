package com.pelrifen.analysis.logagg;

import ilex.util.QueueLogger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Polling thread that drains every LogReader into the QueueLogger about once a second.
 */
public class LogAggregator extends Thread
{
    private LogAggConfig cfg  = LogAggConfig.instance();
    private ArrayList<LogReader> myreaders;
    private QueueLogger mylogger;
    private boolean _shutdown;
    private boolean paused;
    
    /**
     * LogAggregator Constructor. Reads the config file if one is given
     * and creates a LogReader for each configured file spec.
     */
	LogAggregator(String cfgFile, QueueLogger ql)
		throws IOException
	{
		// An unreadable config is only reported; construction goes on with the defaults.
		if (cfgFile != null && !cfg.tryRead(cfgFile))
			System.err.println("Cannot read config file '" + cfgFile + "'");
		myreaders = new ArrayList<LogReader>();
		mylogger = ql;
		for(int pos = 0; pos < cfg.numFiles(); ++pos)//Make the LogReader for each log specified in file configuration.
			myreaders.add(new LogReader(cfg.getSpec(pos), cfg.backlogSeconds));
		_shutdown = false;
		paused = false;
	}
	@Override
	public void run()
	{
		String str;
		for(;;)
		{
			if (_shutdown)
				return;
			if (!paused)
			{
				// Each reader is drained until it returns null before the next is polled.
				for(LogReader reader : myreaders)
				{
					while((str = reader.readLogMessage()) != null)
						mylogger.addToQueue(str);
				}
			}
			// An interrupt only cuts this sleep short; only the shutdown flag ends the loop.
			try { sleep(1000L); }
			catch(InterruptedException ex) {}
		}
	}
	/**
	 * Readers are closed before the flag is set, so a pass already in progress may reopen a file.
	 */
	public void shutdown()
	{
		for(LogReader reader : myreaders)
			reader.close();
		_shutdown = true;
	}
	public void togglePause()
	{
		if (paused)
			paused = false;
		else
			paused = true;
	}
	public boolean isPaused() { return paused; }
}
