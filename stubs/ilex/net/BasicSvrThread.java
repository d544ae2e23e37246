// Stand-in for ilex.net.BasicSvrThread: thread serving one client socket by calling serviceClient() until disconnected.
package ilex.net;

import java.io.IOException;
import java.net.Socket;

/** Serves one client of a BasicServer. */
public abstract class BasicSvrThread extends Thread
{
	/** The server. */
	protected BasicServer parent;
	/** The client socket. */
	protected Socket socket;
	private volatile boolean connected = true;

	/**
	 * @param parent the server
	 * @param socket the client socket
	 */
	protected BasicSvrThread(BasicServer parent, Socket socket)
	{
		this.parent = parent;
		this.socket = socket;
		setDaemon(true);
	}

	/** Calls serviceClient() while connected, then cleans up. */
	public void run()
	{
		while (connected)
			serviceClient();
		disconnect();
	}

	/** Handles the client's next request; called repeatedly while connected. */
	protected abstract void serviceClient();

	/** Closes the socket and leaves the server's thread list. */
	public void disconnect()
	{
		connected = false;
		try { socket.close(); }
		catch (IOException ex) {}
		parent.threadDone(this);
	}

	/** @return the client's host:port. */
	public String getClientName()
	{
		return socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
	}
}
