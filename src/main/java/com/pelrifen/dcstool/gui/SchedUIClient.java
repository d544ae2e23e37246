package com.pelrifen.dcstool.gui;

import com.pelrifen.gui.EventsPanel;

import ilex.net.BasicClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
SchedUIClient is a thread that periodically tries to connect to a running
scheduler (if there is one) and polls it for events, which are passed on
to the events panel.
*/
public class SchedUIClient extends Thread
{
	/**
	 * One client object serves every reconnect attempt; tryConnect builds a new reader and writer
	 * on it after each connect.
	 */
	BasicClient schedCon = new BasicClient("127.0.0.1", 16004);
	boolean _shutdown = false;
	BufferedReader reader = null;
	BufferedWriter writer = null;
	EventsPanel eventsPanel;
	static final String eventsPoll = "EVENTS";

	public SchedUIClient(EventsPanel eventsPanel)
	{
		super();
		this.eventsPanel = eventsPanel;
		setName("SchedUIClient");
	}


	public void run()
	{
		long lastEventsPoll = 0L;

		while(!_shutdown)
		{
			// A failed connect waits 5 seconds instead of the normal 1-second pause, so a
			// scheduler that is not running is retried slowly.
			if (!schedCon.isConnected())
				if (!tryConnect())
				{
					try { sleep(5000L); }
					catch(InterruptedException ex) {}
					continue;
				}
			try
			{
				long now = System.currentTimeMillis();
				// Poll for events every 2 seconds
				if (now - lastEventsPoll > 2000L)
				{
					pollForEvents();
					// The interval is measured from when the previous reply block finished, so a
					// slow reply delays the next poll.
					lastEventsPoll = System.currentTimeMillis();
				}
			}
			catch(IOException ex)
			{
				System.err.println("Error on UI connection to '" 
					+ schedCon.getName() + "': " + ex);
				// The streams are closed before disconnecting; the next tryConnect replaces them.
				try{reader.close(); writer.close();}catch(Exception e){}
				schedCon.disconnect();
			}
			try { sleep(1000L); }
			catch(InterruptedException ex) {}
		}
		if (schedCon.isConnected())
			schedCon.disconnect();
		schedCon = null;
		eventsPanel = null;
		reader = null;
		writer = null;
	}

	/** Try to connect to the scheduler. Return true if it worked. */
	private boolean tryConnect()
	{
		try
		{
			schedCon.connect();
			reader = new BufferedReader(
				new InputStreamReader(schedCon.getInputStream()));
			writer = new BufferedWriter(
				new OutputStreamWriter(schedCon.getOutputStream()));
			System.out.println("Connection to " + schedCon.getName());
			return true;
		}
		catch(IOException ex)
		{
			System.err.println("Can't connect to background scheduler '"
				+ schedCon.getName() + "'"
				+ " (disregard if scheduler not running): " + ex);
			return false;
		}
	}

	/**
	 * Sends one EVENTS line, then passes each trimmed line to the panel until a blank line ends
	 * the block. End of stream disconnects, and the run loop then reconnects.
	 */
	private void pollForEvents()
		throws IOException
	{
		writer.write(eventsPoll);
		writer.newLine();
		writer.flush();
		
		while(true)
		{
			String line = reader.readLine();
			if (line == null)  // Server has disconnected
			{
				System.out.println("Server has disconnected.");
				schedCon.disconnect();
				return;
			}
			line = line.trim();
			if (line.length() == 0) // blank line == end of block
				break;
			eventsPanel.addLine(line);
		}
	}

	public void shutdown()
	{
		// Seen only at the next loop check, so the thread may take up to one sleep (5 s or 1 s) to
		// stop.
		_shutdown = true;
	}

}
