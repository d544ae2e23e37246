package com.pelrifen.dcstool.exec;

import ilex.net.BasicServer;
import ilex.net.BasicSvrThread;
import ilex.util.IndexRangeException;
import ilex.util.Logger;
import ilex.util.QueueLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.StringTokenizer;

/**
  * Thread on DcsTool server to handle commands sent by User Interface.
  */
public class UISvrThread
	extends BasicSvrThread
{
	BufferedReader input;
	BufferedWriter output;
	/**
	 * Queue index of the next event to send to this client.
	 */
	int eventIndex;
	QueueLogger eventQueue;

	/**
	  * Constructor passes the client socket to the base class and
	  * sets up the reader and writer on it.
	  * @param parent pointer to DcsToolServer parent
	  * @param socket the server socket opened on client accept()
	  * @param eventQueue the event queue
	  */
	UISvrThread(BasicServer parent, Socket socket, QueueLogger eventQueue)
		throws IOException
	{
		super(parent, socket);
		this.eventQueue = eventQueue;
		input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		output = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
		// A new client starts 100 events back, so it sees recent history. For example, next index
		// 250 gives 150. With fewer than 100 queued, it starts at 0.
		eventIndex = eventQueue.getNextIdx() - 100;
		if (eventIndex < 0)
			eventIndex = 0;
	}


	/**
	  * Called by base-class when there is data available from the UI Client.
	  */
	protected void serviceClient()
	{
		try
		{
			// Handles one line per call. Null means the client closed the socket.
			String line = input.readLine();
			if (line == null)
			{
				Logger.instance().log(3, "User Interface Socket from "
					+ getClientName() + " has disconnected.");
				disconnect();
				return;
			}
			processLine(line);
		}
		catch(IOException ex)
		{
			Logger.instance().log(3, "IO Error on User Interface Socket from "
				+ getClientName() + " -- disconnecting");
			disconnect();
		}
	}
	
	private void processLine(String line)
		throws IOException
	{
		line = line.trim();
		StringTokenizer st = new StringTokenizer(line);
		// Blank lines are ignored and get no reply.
		if (st.countTokens() == 0)
			return;

		String keyword = st.nextToken();
		if (keyword.equalsIgnoreCase("status"))
		{
			// "status" replies with only the terminating empty line.
			output.newLine();
		}
		else if (keyword.equalsIgnoreCase("events"))
		{
			// If eventIndex has left the queue's range, restart at the oldest held event and retry
			// once. A second range failure is silently dropped.
			try { sendQueuedEvents(eventQueue); }
			catch(IndexRangeException ex)
			{
				eventIndex = eventQueue.getStartIdx();
				try { sendQueuedEvents(eventQueue); }
				catch(IndexRangeException ex2) { }
			}
			// An empty line ends each reply so the client knows where it stops.
			output.newLine();
		}
		else
		{
			Logger.instance().warning("Unrecognized keyword '" + keyword
				+ "' -- command ignored.");
		}
		// Unrecognized keywords get no reply, but the flush still runs.
		output.flush();
	}

	private void sendQueuedEvents(QueueLogger lq)
		throws IndexRangeException, IOException
	{
		String msg;
		// Sends events until getMsg returns null. eventIndex advances past each one, so the next
		// request resumes where this one ended.
		while((msg = lq.getMsg(eventIndex)) != null)
		{
			output.write(msg);
			output.newLine();
			eventIndex++;
		}
	}

	/**
	 * Reads trimmed lines up to the first blank one and joins them with '\n', using the platform
	 * default charset. Throws if the client closes the socket first.
	 */
	private byte[] captureToBlankLine()
		throws IOException
	{
		ByteArrayOutputStream configBufOS = new ByteArrayOutputStream();
		byte[] nl = {'\n'};
		while(true)
		{
			String line = input.readLine();
			if (line == null)
				throw new IOException("Socket closed by UI Client.");
			line = line.trim();
			if (line.length() == 0)
				break;
			configBufOS.write(line.getBytes());
			configBufOS.write(nl);
		}
		configBufOS.close();
		return configBufOS.toByteArray();
	}
	
	private void info(String msg)
	{
		Logger.instance().info(msg);
	}
}
