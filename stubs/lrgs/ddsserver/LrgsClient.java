// Stand-in for the LRGS client connection: talks to the LrgsServer stand-in.
package lrgs.ddsserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collection;
import java.util.Date;

import lrgs.common.DcpMsg;

/**
 * One retrieval from an LRGS server: {@link #request} sends the criteria, {@link #next} returns
 * the messages in turn and null at the end.
 */
public class LrgsClient
{
	private Socket sock;
	private BufferedReader in;

	/**
	 * Connects to the server.
	 * @param host host name
	 * @param port port
	 * @param timeoutMs connect and read timeout
	 */
	public LrgsClient(String host, int port, int timeoutMs)
		throws IOException
	{
		sock = new Socket();
		sock.connect(new InetSocketAddress(host, port), timeoutMs);
		sock.setSoTimeout(timeoutMs);
		in = new BufferedReader(new InputStreamReader(sock.getInputStream(), "ISO-8859-1"));
	}

	/**
	 * Sends the request.
	 * @param user user name (may be null)
	 * @param since start of time range or null
	 * @param until end of time range or null
	 * @param addrs DCP addresses, or null/empty for all
	 */
	public void request(String user, Date since, Date until, Collection<String> addrs)
		throws IOException
	{
		StringBuilder sb = new StringBuilder("GET ");
		sb.append(user == null || user.trim().length() == 0 ? "anonymous" : user.trim());
		sb.append(' ').append(since == null ? "-" : "" + since.getTime());
		sb.append(' ').append(until == null ? "-" : "" + until.getTime());
		sb.append(' ');
		if (addrs == null || addrs.isEmpty())
			sb.append('*');
		else
			sb.append(String.join(",", addrs));
		sb.append("\r\n");
		OutputStream os = sock.getOutputStream();
		os.write(sb.toString().getBytes("ISO-8859-1"));
		os.flush();
	}

	/**
	 * @return the next message, or null at the end of the retrieval (a real-time retrieval,
	 * with no until time, waits for the next message until closed)
	 */
	public DcpMsg next()
		throws IOException
	{
		String line = in.readLine();
		while("IDLE".equals(line))
			line = in.readLine();
		if (line == null)
			throw new IOException("Connection closed by LRGS server");
		if (line.equals("END"))
			return null;
		if (!line.startsWith("MSG "))
			throw new IOException("LRGS server: " + line);
		return new DcpMsg(line.substring(4).getBytes("ISO-8859-1"));
	}

	/** Closes the connection (also unblocks a waiting {@link #next}). */
	public void close()
	{
		try { sock.close(); } catch(IOException ex) {}
	}
}
