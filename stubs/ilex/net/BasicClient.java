// Stand-in for ilex.net.BasicClient: TCP client socket to a host and port.
package ilex.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/** A client connection to host:port. */
public class BasicClient
{
	private String host;
	private int port;
	private Socket socket;
	private InputStream input;
	private OutputStream output;

	/**
	 * @param host the host
	 * @param port the port
	 */
	public BasicClient(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	/**
	 * Connects.
	 * @throws IOException if the connection fails
	 */
	public void connect()
		throws IOException
	{
		socket = new Socket(host, port);
		input = socket.getInputStream();
		output = socket.getOutputStream();
	}

	/** @return true while connected. */
	public boolean isConnected()
	{
		return socket != null && !socket.isClosed();
	}

	/** Closes the connection. */
	public void disconnect()
	{
		if (socket != null)
			try { socket.close(); }
			catch (IOException ex) {}
		socket = null;
	}

	/** @return the socket's input stream (after connect). */
	public InputStream getInputStream()
	{
		return input;
	}

	/** @return the socket's output stream (after connect). */
	public OutputStream getOutputStream()
	{
		return output;
	}

	/** @return host:port. */
	public String getName()
	{
		return host + ":" + port;
	}
}
