// Stand-in for the LRGS server host: a tiny local TCP server serving DCP messages from a file.
package lrgs.ddsserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import lrgs.common.DcpMsg;

/**
 * Serves the DCP messages of a text file (one message per line: the 37-byte header followed by
 * the data; blank lines and lines starting with '#' are skipped; the file is re-read for every
 * request). Protocol, one request line per connection:
 * <pre>GET &lt;user&gt; &lt;sinceMillis|-&gt; &lt;untilMillis|-&gt; &lt;addr,addr,...|*&gt;</pre>
 * answered by one "MSG &lt;message&gt;" line per matching message and a final "END" line
 * (or "ERR &lt;text&gt;"). A request with no until time ('-') is real-time: no "END" follows;
 * the file is checked every second and each line added to it is sent once as it arrives, with
 * an "IDLE" line when nothing came, until the client goes away.
 * Usage: java lrgs.ddsserver.LrgsServer port messageFile
 */
public class LrgsServer extends Thread
{
	private ServerSocket serverSocket;
	private File msgFile;

	/**
	 * @param port port to listen on, 0 for any free port
	 * @param msgFile the message file
	 */
	public LrgsServer(int port, File msgFile)
		throws IOException
	{
		super("LrgsServer");
		setDaemon(true);
		this.msgFile = msgFile;
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** @return the port listened on. */
	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	/** Accepts clients until {@link #shutdown()}. */
	public void run()
	{
		while(!serverSocket.isClosed())
		{
			try
			{
				final Socket sock = serverSocket.accept();
				new Thread() { public void run() { serve(sock); } }.start();
			}
			catch(IOException ex)
			{
				if (!serverSocket.isClosed())
					System.err.println("LrgsServer: " + ex);
			}
		}
	}

	/** Stops listening. */
	public void shutdown()
	{
		try { serverSocket.close(); } catch(IOException ex) {}
	}

	private void serve(Socket sock)
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), "ISO-8859-1"));
			PrintWriter out = new PrintWriter(new java.io.OutputStreamWriter(sock.getOutputStream(), "ISO-8859-1"));
			String line = in.readLine();
			String[] t = line == null ? new String[0] : line.trim().split("\\s+");
			if (t.length != 5 || !t[0].equals("GET"))
				out.print("ERR bad request\r\n");
			else
			{
				long since = t[2].equals("-") ? Long.MIN_VALUE : Long.parseLong(t[2]);
				long until = t[3].equals("-") ? Long.MAX_VALUE : Long.parseLong(t[3]);
				HashSet<String> addrs = null;
				if (!t[4].equals("*"))
					addrs = new HashSet<String>(Arrays.asList(t[4].toUpperCase().split(",")));
				int lines = send(out, 0, since, until, addrs);
				if (!t[3].equals("-"))
					out.print("END\r\n");
				while(t[3].equals("-") && !out.checkError())
				{
					Thread.sleep(1000L);
					int n = send(out, lines, since, until, addrs);
					if (n <= lines)
						out.print("IDLE\r\n");
					else
						lines = n;
				}
			}
			out.flush();
		}
		catch(Exception ex)
		{
			System.err.println("LrgsServer: client error: " + ex);
		}
		finally
		{
			try { sock.close(); } catch(IOException ex) {}
		}
	}

	/**
	 * Sends the matching messages of the file, after its first lines.
	 * @param out the client
	 * @param skip number of lines already seen
	 * @param since start of the time range (msec)
	 * @param until end of the time range (msec)
	 * @param addrs DCP addresses, or null for all
	 * @return the number of lines in the file
	 */
	private int send(PrintWriter out, int skip, long since, long until, HashSet<String> addrs)
		throws IOException
	{
		BufferedReader fr = new BufferedReader(new FileReader(msgFile));
		String m;
		int n = 0;
		while((m = fr.readLine()) != null)
		{
			if (n++ < skip || m.trim().length() == 0 || m.startsWith("#") || m.length() < DcpMsg.HEADER_LEN)
				continue;
			DcpMsg msg = new DcpMsg(m.getBytes("ISO-8859-1"));
			Date d = msg.getXmitTime();
			if (d == null || d.getTime() < since || d.getTime() > until)
				continue;
			if (addrs != null && !addrs.contains(msg.getDcpAddress().toUpperCase()))
				continue;
			out.print("MSG " + m + "\r\n");
		}
		fr.close();
		out.flush();
		return n;
	}

	/**
	 * Starts the server.
	 * @param args port and message file
	 */
	public static void main(String[] args)
		throws IOException
	{
		if (args.length != 2)
		{
			System.err.println("Usage: LrgsServer port messageFile");
			System.exit(1);
		}
		LrgsServer svr = new LrgsServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("LRGS stand-in listening on 127.0.0.1:" + svr.getPort()
			+ ", serving " + args[1]);
		svr.setDaemon(false);
		svr.start();
	}
}
