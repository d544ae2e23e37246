// Stand-in for lrgs.lddc.GetDcpMessages: DDS client thread retrieving messages from the LrgsServer stand-in.
package lrgs.lddc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import lrgs.common.DcpMsg;
import lrgs.common.SearchCriteria;
import lrgs.ddsserver.LrgsClient;

/**
 * Retrieves the messages matching a search criteria file from an LRGS server and hands each to
 * {@link #outputMessage}. Network lists named in the criteria are read as files (first word of
 * each line is a DCP address). With no until time the retrieval is real-time: the server sends new
 * messages as they arrive; if the session ends, it is asked again after five seconds for messages
 * newer than the last one seen.
 */
public class GetDcpMessages extends Thread
{
	private String host, user, before, after;
	private int port;
	private boolean verbose, newline, unix;
	private SearchCriteria crit;
	private File critFile;

	/**
	 * @param host LRGS host
	 * @param port LRGS port
	 * @param user user name
	 * @param critFile search criteria file
	 * @param verbose print progress to stderr
	 * @param before text printed before each message
	 * @param after text printed after each message
	 * @param newline print a line end after each message
	 * @param unix line end is "\n" instead of "\r\n"
	 */
	public GetDcpMessages(String host, int port, String user, String critFile,
		boolean verbose, String before, String after, boolean newline, boolean unix)
		throws Exception
	{
		this.host = host;
		this.port = port;
		this.user = user;
		this.critFile = new File(critFile);
		this.verbose = verbose;
		this.before = before;
		this.after = after;
		this.newline = newline;
		this.unix = unix;
		crit = new SearchCriteria(this.critFile);
	}

	/** Runs the retrieval. */
	public void run()
	{
		ArrayList<String> addrs = new ArrayList<String>(crit.DcpAddrs);
		for(String nl : crit.NetlistFiles)
			readNetlist(nl, addrs);
		Date now = new Date();
		Date since = SearchCriteria.evalTime(crit.LrgsSince, now);
		Date until = SearchCriteria.evalTime(crit.LrgsUntil, now);
		while(true)
		{
			try
			{
				LrgsClient client = new LrgsClient(host, port, 60000);
				client.request(user, since, until, addrs);
				DcpMsg msg;
				while((msg = client.next()) != null)
				{
					outputMessage(msg);
					Date t = msg.getXmitTime();
					if (t != null && (since == null || t.getTime() >= since.getTime()))
						since = new Date(t.getTime() + 1);
				}
				client.close();
			}
			catch(IOException ex)
			{
				if (verbose)
					System.err.println("GetDcpMessages: " + host + ":" + port + ": " + ex);
				if (until != null)
					return;
			}
			if (until != null)
				return;
			try { sleep(5000L); } catch(InterruptedException ex) { return; }
		}
	}

	private void readNetlist(String name, ArrayList<String> addrs)
	{
		File f = new File(name);
		if (!f.isAbsolute() && !f.exists())
			f = new File(critFile.getAbsoluteFile().getParentFile(), name);
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(f));
			String line;
			while((line = br.readLine()) != null)
			{
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#"))
					addrs.add(line.split("[\\s:]+")[0]);
			}
			br.close();
		}
		catch(IOException ex)
		{
			if (verbose)
				System.err.println("GetDcpMessages: cannot read network list '" + name + "': " + ex);
		}
	}

	/**
	 * Called for each retrieved message; prints it to standard output.
	 * @param msg the message
	 */
	protected void outputMessage(DcpMsg msg)
	{
		StringBuilder sb = new StringBuilder();
		if (before != null)
			sb.append(before);
		sb.append(new String(msg.getData()));
		if (after != null)
			sb.append(after);
		if (newline)
			sb.append(unix ? "\n" : "\r\n");
		System.out.print(sb.toString());
		System.out.flush();
	}
}
