package com.pelrifen.damsntsim;

import ilex.net.BasicSvrThread;
import ilex.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 One connected client of the DAMS-NT simulator. Messages are pushed to
 the client by send(); the client is not expected to send anything, so
 anything it sends is discarded. The thread ends when the client goes away.
*/
public class DamsNtMsgServerThread extends BasicSvrThread
{
	private InputStream input;
	private OutputStream output;

	/**
	 * @param parent the simulator
	 * @param sock the client socket
	 * @throws IOException if the socket's streams cannot be had
	 */
	public DamsNtMsgServerThread(DamsNtMsgServer parent, Socket sock)
		throws IOException
	{
		super(parent, sock);
		input = sock.getInputStream();
		output = sock.getOutputStream();
	}

	/** Waits for input; end of stream or an error means the client has gone. */
	@Override
	protected void serviceClient()
	{
		try
		{
			// Blocks until a byte arrives and drops it. A result of -1 means the client closed its
			// end.
			if (input.read() < 0)
				clientGone("closed the connection");
		}
		catch(IOException ex)
		{
			clientGone(ex.toString());
		}
	}

	/**
	 * Writes one formatted message to the client.
	 * @param msg the DAMS-NT formatted message
	 */
	public synchronized void send(byte[] msg)
	{
		try
		{
			// send is synchronized so two messages sent at once never interleave on the stream.
			output.write(msg);
			output.flush();
		}
		catch(IOException ex)
		{
			clientGone(ex.toString());
		}
	}

	private void clientGone(String why)
	{
		Logger.instance().info("Client " + getClientName() + " disconnected: " + why);
		// Reached from this thread on read failure and from the sender's thread on write failure.
		disconnect();
	}
}
