/*
 * Runs DamsNtMsgServer as its own JVM against an in-process LrgsServer that serves a message file.
 * The test connects as the simulator's client and waits until a message appended after connecting
 * arrives in DcpMsgFormatter's layout. Further tests check the usage output and exit status for a
 * wrong argument count, and the formatter's fixed record layout.
 */
package com.pelrifen.damsntsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import lrgs.common.DcpMsg;
import lrgs.ddsserver.LrgsServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The DAMS-NT simulator against the LRGS stand-in, and its record layout. */
public class DamsNtMsgServerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** @return a DCP message (header and data) sent minutesAgo before now. */
	private static String message(int minutesAgo, char failureCode, String data)
	{
		// yyDDDHHmmss is a two-digit year, the day of the year and the time, in UTC, matching the
		// header's time field.
		SimpleDateFormat sdf = new SimpleDateFormat("yyDDDHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The header is the 8-character address, the 11-character time, the failure code, fixed
		// fields, then the data length as five zero-padded digits. For example, "OLD MESSAGE" has
		// 11 characters and gives "00011".
		return "CE31D030" + sdf.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L))
			+ failureCode + "44+0NN031E  " + String.format("%05d", data.length()) + data;
	}

	/** Starts the simulator program the way a user does, in the given folder. */
	private static Process simulator(File dir, String... args) throws IOException
	{
		String[] cmd = new String[args.length + 4];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		// The surefire class path is used when present, otherwise the JVM's own class path, so the
		// child JVM can find the simulator.
		cmd[2] = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		cmd[3] = DamsNtMsgServer.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		// stderr is merged into stdout so that a single stream carries all output, including the
		// usage text.
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
	}

	@Test
	public void simulatorSendsNewMessagesToClient() throws Exception
	{
		File dir = tmp.getRoot();
		File msgs = new File(dir, "msgs.txt");
		// The old message, from 30 minutes ago, lies inside the "now - 1 hour" window of the
		// criteria file.
		Files.write(msgs.toPath(), Arrays.asList(message(30, 'G', "OLD MESSAGE")));
		Files.write(new File(dir, "damsnt.crit").toPath(),
			Arrays.asList("LRGS_SINCE: now - 1 hour", "DCP_ADDRESS: CE31D030"));
		LrgsServer lrgs = new LrgsServer(0, msgs);
		lrgs.start();
		int port;
		// Port 0 lets the system pick a free port. The socket is closed again so the simulator can
		// bind that port.
		try (ServerSocket ss = new ServerSocket(0)) { port = ss.getLocalPort(); }
		Process sim = simulator(dir, "" + port, "127.0.0.1", "" + lrgs.getPort(), "tester");
		Socket client = null;
		try
		{
			// Up to 100 tries at 100 ms each give the child JVM about 10 seconds to start
			// listening.
			for(int i = 0; i < 100 && client == null; i++)
			{
				try { client = new Socket("127.0.0.1", port); }
				catch(IOException ex) { Thread.sleep(100L); }
			}
			// The 15-second read timeout makes a message that never arrives fail the test instead
			// of hanging it.
			client.setSoTimeout(15000);
			Thread.sleep(500L);
			// Only messages retrieved after the client connected reach it.
			String newMsg = message(1, 'G', "NEW MESSAGE 12.5");
			Files.write(msgs.toPath(), Arrays.asList(newMsg), StandardOpenOption.APPEND);
			// The expected bytes come from formatting the same header and data with
			// DcpMsgFormatter.
			String expected = new String(new DcpMsgFormatter().format(new DcpMsg(newMsg.getBytes())));
			// The old message may come first if the retrieval started late.
			StringBuilder got = new StringBuilder();
			InputStream in = client.getInputStream();
			int c;
			// Bytes are read one at a time until the received text ends with the expected record.
			// End of stream also ends the loop, and the assertion then fails.
			while(!got.toString().endsWith(expected) && (c = in.read()) >= 0)
				got.append((char)c);
			assertTrue(got.toString(), got.toString().endsWith(expected));
		}
		finally
		{
			if (client != null)
				client.close();
			sim.destroy();
			lrgs.shutdown();
		}
	}

	@Test
	public void wrongArgumentCountPrintsUsage() throws Exception
	{
		Process sim = simulator(tmp.getRoot(), "17001");
		String out = new String(sim.getInputStream().readAllBytes());
		// A wrong argument count ends the process with exit status 1.
		assertEquals(1, sim.waitFor());
		assertTrue(out, out.startsWith("Usage damsntsim DamsNtPort DdsHost DdsPort DdsUser"));
	}

	@Test
	public void formatterWritesDamsNtLayout() throws Exception
	{
		// The time field 26346131500 reads by the yyDDDHHmmss pattern as year 26, day 346,
		// 13:15:00. The record reuses it after "0300".
		String hdr = "CE31D030" + "26346131500" + "G" + "44+0NN" + "031" + "E" + "  " + "00005";
		DcpMsgFormatter fmt = new DcpMsgFormatter();
		assertEquals("SM\r\n" + "031031E" + "0300" + "26346131500" + "44+0NN" + "10"
			+ "CE31D030CE31D030" + "00005" + "HELLO\r\n"
			+ "26346131459255 26346131504101\r\n",
			new String(fmt.format(new DcpMsg((hdr + "HELLO").getBytes()))));
		// Any failure code but 'G' gives '1' at offset 33.
		byte[] r = fmt.format(new DcpMsg((hdr.replace('G', '?') + "HELLO").getBytes()));
		// Counting "SM\r\n" (4), "031031E" (7), "0300" (4), the time (11) and "44+0NN" (6) puts
		// offset 32 on "10". With 'G' the byte at offset 33 is '0', with any other failure code it
		// is '1'.
		assertEquals('1', r[33]);
	}
}
