package com.pelrifen.decodes.consumer;

import decodes.consumer.DataConsumer;
import decodes.consumer.DataConsumerException;
import decodes.decoder.DecodedMessage;

import ilex.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends data to network clients: listens on the TCP port given as the consumer
 * argument, and writes the lines of each message to every client connected at
 * that time. Clients may connect and go away at any time.
 */
public class SocketServerConsumer extends DataConsumer
{
	private ServerSocket serverSocket = null;
	/**
	 * Copy-on-write, so endMessage and close can iterate while the acceptor adds and drop removes,
	 * without ConcurrentModificationException.
	 */
	private List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private StringBuilder msgText = new StringBuilder();

	/**
	 * Starts listening.
	 * @param consumerArg the port number
	 * @param props routing spec properties (not used)
	 */
	@Override
	public void open(String consumerArg, Properties props)
		throws DataConsumerException
	{
		final ServerSocket ss;
		try
		{
			// A null or non-numeric argument also lands in the catch.
			ss = serverSocket = new ServerSocket(Integer.parseInt(consumerArg.trim()));
		}
		catch(Exception ex)
		{
			throw new DataConsumerException("Cannot listen on port '" + consumerArg + "': " + ex);
		}
		Thread acceptor = new Thread("SocketServerConsumer-" + ss.getLocalPort())
		{
			public void run()
			{
				while(!ss.isClosed())
				{
					try
					{
						Socket sock = ss.accept();
						Logger.instance().info("SocketServerConsumer: client "
							+ sock.getRemoteSocketAddress() + " connected");
						clients.add(sock);
					}
					catch(IOException ex)
					{
						// Closing the socket makes accept throw; that is the normal stop and is
						// not logged.
						if (!ss.isClosed())
							Logger.instance().warning("SocketServerConsumer: " + ex);
					}
				}
			}
		};
		// Daemon, so a listener left open does not keep the JVM alive.
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Stops listening and disconnects every client. */
	@Override
	public void close()
	{
		if (serverSocket != null)
			try { serverSocket.close(); }
			catch(IOException ex) {}
		for(Socket sock : clients)
			drop(sock);
	}

	/** @param msg the message to start */
	@Override
	public void startMessage(DecodedMessage msg)
	{
		// Each message starts an empty buffer; lines printed before startMessage are discarded.
		msgText.setLength(0);
	}

	/** @param line a line of the current message */
	@Override
	public void println(String line)
	{
		msgText.append(line).append('\n');
	}

	/** Sends the message to every connected client; a client that fails is dropped. */
	@Override
	public void endMessage()
	{
		// Encoded with the platform default charset.
		byte[] data = msgText.toString().getBytes();
		for(Socket sock : clients)
		{
			try
			{
				sock.getOutputStream().write(data);
				sock.getOutputStream().flush();
			}
			catch(IOException ex)
			{
				Logger.instance().info("SocketServerConsumer: client "
					+ sock.getRemoteSocketAddress() + " gone: " + ex);
				drop(sock);
			}
		}
	}

	private void drop(Socket sock)
	{
		clients.remove(sock);
		try { sock.close(); }
		catch(IOException ex) {}
	}

	/** @return the port listened on */
	@Override
	public String getActiveOutput()
	{
		// Valid only after open has succeeded.
		return "socket:" + serverSocket.getLocalPort();
	}

	/** @return null: the output goes to several clients */
	@Override
	public OutputStream getOutputStream()
	{
		return null;
	}
}
