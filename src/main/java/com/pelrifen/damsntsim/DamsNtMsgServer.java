package com.pelrifen.damsntsim;

import ilex.net.BasicServer;
import ilex.net.BasicSvrThread;

import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;

import lrgs.common.DcpMsg;
import lrgs.lddc.GetDcpMessages;

/**
 Basic Message Server that listens on a port, and sends messages retrieved
 from a DDS server to connected clients.
*/
public class DamsNtMsgServer extends BasicServer
{
	GetDcpMessages gdm;
	DcpMsgFormatter formatter;
	

	/**
	 * Construct a simulator.
	 * @param port the port to listen on
	 * @param ddsHost DDS host to retrieve messages from
	 * @param ddsPort DDS port to retrieve messages from
	 * @param ddsUser user to authenticate as
	 * @throws Exception
	 */
	public DamsNtMsgServer( int port, String ddsHost, int ddsPort, String ddsUser ) throws Exception
	{
		super(port);
		
		// The anonymous subclass redirects each retrieved message into distribute() instead of the
		// default output.
		gdm = new GetDcpMessages(ddsHost, ddsPort, ddsUser, 
			"damsnt.crit", false, "", "", false, false)
		{
			protected void outputMessage(DcpMsg msg)
			{
				DamsNtMsgServer.this.distribute(msg);
			}
		};
		formatter = new DcpMsgFormatter();
	}
	
	/**
	 * Start the server.
	 * @throws Exception
	 */
	public void start() throws Exception
	{
		System.out.println("Starting GetDcpMessages ...");
		// The retriever is started before listen(), so messages that arrive before any client
		// connects go to an empty thread list.
		gdm.start();
		
		System.out.println("Opening listening port ...");
		listen();
	}
	
	/**
	 * Formats the message once and sends the same bytes to every connected client thread; with no
	 * clients connected the formatted bytes are discarded.
	 */
	public void distribute(DcpMsg msg)
	{
		byte []damsNtMsg = formatter.format(msg);
		Iterator it = mySvrThreads.iterator();
		while (it.hasNext())
		{
			DamsNtMsgServerThread dnmst = (DamsNtMsgServerThread)it.next();
			dnmst.send(damsNtMsg);
		}
	}
	
	/**
	 * Overridden method called by superclass when a new client has connected. 
	 * Instantiates and returns a DamsNtMsgServerThread.
	 */
	protected BasicSvrThread newSvrThread(Socket sock)
		throws IOException
	{
		System.out.println("New Client");
		return new DamsNtMsgServerThread(this, sock);
	}

	public static void main(String[] args)
		throws Exception
	{
		// Exactly four arguments are required; ports are parsed with Integer.parseInt, so a
		// non-numeric port throws NumberFormatException.
		if (args.length != 4)
		{
			System.err.println("Usage damsntsim DamsNtPort DdsHost DdsPort DdsUser");
			System.exit(1);
		}
		
		int p = Integer.parseInt(args[0]);
		int ddsp = Integer.parseInt(args[2]);
		DamsNtMsgServer tfs = new DamsNtMsgServer(p, args[1], ddsp, args[3]);
		tfs.start();
	}
}
