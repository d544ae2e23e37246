package com.pelrifen.dcstool.exec;

import ilex.net.BasicServer;
import ilex.net.BasicSvrThread;
import ilex.util.QueueLogger;

import java.io.IOException;
import java.net.Socket;

/**
 * The scheduler's user interface server: listens on port 16004 and hands each
 * client (the monitor's SchedUIClient) to a UISvrThread that answers its
 * "status" and "events" commands from the scheduler's event queue.
 */
public class UIServer extends BasicServer
{
	/** The port the user interface clients connect to. */
	public static final int PORT = 16004;

	private QueueLogger queueLogger;

	/**
	 * Opens the listening socket.
	 * @param queueLogger the queue of log events sent to clients
	 * @throws IOException if the port cannot be opened
	 */
	public UIServer(QueueLogger queueLogger)
		throws IOException
	{
		// Binds the fixed port now, so construction fails with IOException if the port is already
		// held.
		super(PORT);
		this.queueLogger = queueLogger;
	}

	/**
	 * Called by the base class for each new client.
	 */
	protected BasicSvrThread newSvrThread(Socket sock)
		throws IOException
	{
		// Every client thread shares the one queue logger.
		return new UISvrThread(this, sock, queueLogger);
	}
}
