// Stand-in for ilex.net.BasicServer: TCP server that starts one BasicSvrThread per accepted client.
package ilex.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listens on a port; each client gets a thread from newSvrThread. */
public abstract class BasicServer
{
	/** The listening socket. */
	protected ServerSocket listeningSocket;
	/** The live client threads. */
	protected List<BasicSvrThread> mySvrThreads = new CopyOnWriteArrayList<BasicSvrThread>();

	/**
	 * Opens the listening socket.
	 * @param port the port
	 * @throws IOException if the port cannot be opened
	 */
	protected BasicServer(int port)
		throws IOException
	{
		listeningSocket = new ServerSocket(port);
	}

	/** Accepts clients until the server is shut down. */
	public void listen()
		throws IOException
	{
		while (!listeningSocket.isClosed())
		{
			try
			{
				Socket sock = listeningSocket.accept();
				BasicSvrThread t = newSvrThread(sock);
				if (t == null)
				{
					sock.close();
					continue;
				}
				mySvrThreads.add(t);
				t.start();
			}
			catch (IOException ex)
			{
				if (!listeningSocket.isClosed())
					ilex.util.Logger.instance().warning("Error accepting client: " + ex);
			}
		}
	}

	/** Closes the listening socket and disconnects all clients. */
	public void shutdown()
	{
		try { listeningSocket.close(); }
		catch (IOException ex) {}
		for (BasicSvrThread t : mySvrThreads)
			t.disconnect();
	}

	/**
	 * Makes the thread for a new client.
	 * @param sock the client socket
	 * @return the (not yet started) thread
	 * @throws IOException if the socket's streams fail
	 */
	protected abstract BasicSvrThread newSvrThread(Socket sock)
		throws IOException;

	/** Called by a client thread when it ends. */
	void threadDone(BasicSvrThread t)
	{
		mySvrThreads.remove(t);
	}
}
