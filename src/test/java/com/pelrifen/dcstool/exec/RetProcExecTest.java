/*
 * Runs whole retrieval processes in this JVM against the shared test home from DcsTestHome, which
 * offers a source that is down and one that answers from msgs.txt. The proc helper makes the down
 * source primary, so every run built from it must fail over to the backup. The tests then read the
 * output files and the .stat properties file that the run leaves in procs. A continuous run is
 * started as a thread, polled until its message count rises, and stopped by deleting its lock
 * file. Tests that append to msgs.txt write its first content back, so later tests still find two
 * matching messages.
 */
package com.pelrifen.dcstool.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Retrieval processes run as RetProcExec runs them, against the LRGS stand-in on localhost.
 */
public class RetProcExecTest
{
	@BeforeClass
	public static void setUp()
		throws Exception
	{
		DcsTestHome.setUp();
	}

	private static String proc(String where, String extra)
	{
		// Interactive code 'I' runs once. The home path is written with forward slashes because a
		// properties reader would treat Windows backslashes as escapes.
		return "primaryDataSource=" + DcsTestHome.downSource + "\nbackup1DataSource="
			+ DcsTestHome.upSource + "\nwhenToRunCode=I\nwhereToPutCode=" + where
			+ "\noutputDirectory=" + DcsTestHome.home.getPath().replace('\\', '/') + "/out\n" + extra;
	}

	private static Properties stat(String name)
		throws Exception
	{
		// The status file is parsed as properties, so numbers come back as strings and are
		// compared as text.
		String s = new String(Files.readAllBytes(new File(DcsTestHome.procs, name + ".stat").toPath()));
		Properties p = new Properties();
		p.load(new java.io.StringReader(s));
		return p;
	}

	private static String read(File f)
		throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()));
	}

	/** File per run: the matching messages, fail-over to the backup, after-file command, status. */
	@Test
	public void fileRunWithFailoverAndCommand()
		throws Exception
	{
		// After the file is written, the command copies it using $FILENAME and $DCSTOOL_HOME, so
		// the copy matches only if both were expanded.
		File pf = DcsTestHome.makeProc("rpfile", proc("R",
			"outputFilenameTemplate=$PROCNAME.txt\nexecCmdAfterFile=true\n"
			+ "cmdAfterFile=cp $FILENAME $DCSTOOL_HOME/out/copy.txt\n"));
		new RetProcExec(pf.getPath()).run();

		String out = read(new File(DcsTestHome.home, "out/rpfile.txt"));
		assertTrue(out.contains("HG 1.25") && out.contains("HG 1.50"));
		// Only the two HG readings may reach the file; the lines marked OTHER DCP or TOO OLD must
		// be left out.
		assertFalse(out.contains("OTHER DCP") || out.contains("TOO OLD"));
		assertEquals(out, read(new File(DcsTestHome.home, "out/copy.txt")));
		Properties st = stat("rpfile");
		assertEquals("2", st.getProperty("msgsThisRun"));
		assertEquals("0", st.getProperty("errsThisRun"));
		assertEquals("Done", st.getProperty("status"));
		// The status names the backup source, which shows that the down primary was skipped.
		assertEquals(DcsTestHome.upSource, st.getProperty("dataSourceName"));
		// No lock file may remain after run returns.
		assertFalse(new File(DcsTestHome.procs, "rpfile.lock").exists());
	}

	/** File per message ('M') and pipe ('P') outputs, with delimiters. */
	@Test
	public void directoryAndPipeOutputs()
		throws Exception
	{
		// As with the settings test, the backslashes halve twice, so delimAfter becomes > followed
		// by a newline.
		String delim = "includeDelimiters=true\ndelimBefore=<\ndelimAfter=>\\\\n\n";
		new RetProcExec(DcsTestHome.makeProc("rpdir", proc("M",
			"outputDirectory=$DCSTOOL_HOME/outm\noutputFilenameTemplate=$TRANSPORTID\n" + delim)).getPath()).run();
		File[] files = new File(DcsTestHome.home, "outm").listFiles();
		// 'M' writes one file per message, so the two matching messages give exactly two files in
		// outm.
		assertEquals(2, files.length);
		// listFiles returns the files in no set order, so files[0] is only checked for things that
		// hold for either file.
		assertTrue(read(files[0]).startsWith("<" + DcsTestHome.ADDR));
		assertTrue(read(files[0]).endsWith(">\n"));

		new RetProcExec(DcsTestHome.makeProc("rppipe", proc("P",
			"pipeCommand=cat > $DCSTOOL_HOME/pipe.txt\n" + delim)).getPath()).run();
		String out = read(new File(DcsTestHome.home, "pipe.txt"));
		// Splitting on '<' gives one more piece than there are delimiters, so two messages give
		// three pieces.
		assertEquals(2, out.split("<").length - 1);
		assertEquals("2", stat("rppipe").getProperty("msgsThisRun"));
	}

	/** With every server of the group down the run ends in an input error. */
	@Test
	public void allServersDown()
		throws Exception
	{
		// The backup names a source that does not exist, so neither server can be reached.
		File pf = DcsTestHome.makeProc("rpdown", "primaryDataSource=" + DcsTestHome.downSource
			+ "\nbackup1DataSource=nosuchsource\nwhenToRunCode=I\nwhereToPutCode=R\n"
			+ "outputDirectory=$DCSTOOL_HOME/out\n");
		new RetProcExec(pf.getPath()).run();
		Properties st = stat("rpdown");
		assertEquals("ERROR-Input", st.getProperty("status"));
		assertEquals("0", st.getProperty("msgsThisRun"));
		// Two sources were tried, yet the run counts a single input error.
		assertEquals("1", st.getProperty("errsThisRun"));
	}

	/** A process without data sources stops with an error before any retrieval. */
	@Test
	public void noDataSource()
		throws Exception
	{
		File pf = DcsTestHome.makeProc("rpnone", "whenToRunCode=I\nwhereToPutCode=R\n");
		RetProcExec rpe = new RetProcExec(pf.getPath());
		rpe.run();
		assertEquals("ERROR-No-Input", rpe.getStatus().status);
		assertTrue(rpe.isShutdown());
	}

	/** Run codes and next-run times. */
	@Test
	public void schedules()
		throws Exception
	{
		RetProcExec rpe = new RetProcExec(DcsTestHome.makeProc("rpsched",
			"whenToRunCode=M\nwhenRunInterval=10\nwhereToPutCode=T\noutputPeriodicHours=0\n"
			+ "outputPeriodicMinutes=30\n").getPath());
		// Code 'M' with interval 10 means every 10 minutes, so the next run falls on a multiple of
		// 600000 ms from the epoch, at most one interval ahead.
		rpe.determineSchedule();
		long now = System.currentTimeMillis();
		long next = rpe.getStatus().nextRun;
		assertEquals(0L, next % 600000L);
		// One second of slack below now covers a boundary passed between determineSchedule and
		// reading the clock.
		assertTrue(next > now - 1000L && next <= now + 600000L);
		assertFalse(rpe.timeToExecute());
		// Output 'T' with 0 hours and 30 minutes starts a new file every 1800000 ms, and the file
		// schedule is aligned to that period.
		assertEquals(0L, rpe.myFileSchedule.getNextRunTime() % 1800000L);

		// Once the code is switched to interactive, nextRun becomes 0 and the process is due at
		// once.
		rpe.getConfig().whenToRunCode = 'I';
		rpe.determineSchedule();
		assertEquals(0L, rpe.getStatus().nextRun);
		assertTrue(rpe.timeToExecute());
	}

	/** A one-time process removes itself from the run list. */
	@Test
	public void oneTimeProcessLeavesRunList()
		throws Exception
	{
		RunList rl = RunList.instance();
		rl.refresh();
		// The name is saved before the run so the one-time run has an entry to take out.
		rl.add("rponce");
		rl.save();
		new RetProcExec(DcsTestHome.makeProc("rponce", proc("R", "")).getPath()).run();
		// refresh rereads the saved list, so a removal made by the finished run becomes visible.
		rl.refresh();
		assertFalse(rl.isRunning("rponce"));
	}

	/** Starts a continuous process and waits until it has retrieved the two messages in the file. */
	private static RetProcExec startContinuous(String name, String proc)
		throws Exception
	{
		// The same text is reused with the run code changed to 'C' for continuous.
		RetProcExec rpe = new RetProcExec(DcsTestHome.makeProc(name,
			proc.replace("whenToRunCode=I", "whenToRunCode=C")).getPath());
		rpe.start();
		// Polls 100 times at 100 ms, ten seconds in all, for the two messages already in the file.
		for(int i = 0; i < 100 && rpe.getStatus().msgsThisRun < 2; i++)
			Thread.sleep(100L);
		assertEquals(2L, rpe.getStatus().msgsThisRun);
		return rpe;
	}

	/** Appends a message for the network list's DCP, sent now, to the LRGS stand-in's file. */
	private static void append(String data)
		throws Exception
	{
		Files.write(new File(DcsTestHome.home, "msgs.txt").toPath(),
			DcsTestHome.msg(DcsTestHome.ADDR, System.currentTimeMillis(), data).getBytes(),
			StandardOpenOption.APPEND);
	}

	/** Removes the lock file; the process stops, and the LRGS file gets its first content back. */
	private static void stop(RetProcExec rpe, byte[] msgs)
		throws Exception
	{
		// Deleting the lock file is the stop signal; join waits at most ten seconds for the thread
		// to end.
		Files.delete(new File(DcsTestHome.procs, rpe.getName() + ".lock").toPath());
		rpe.join(10000L);
		// The first content is written back before the asserts, so a failing check still leaves
		// msgs.txt as the other tests expect.
		Files.write(new File(DcsTestHome.home, "msgs.txt").toPath(), msgs);
		assertFalse(rpe.isAlive());
		assertEquals("Stopped", rpe.getStatus().status);
	}

	/** A continuous process writes each message once, then each message added later, until stopped. */
	@Test
	public void continuousProcessGetsAddedMessagesOnce()
		throws Exception
	{
		byte[] msgs = Files.readAllBytes(new File(DcsTestHome.home, "msgs.txt").toPath());
		RetProcExec rpe = startContinuous("rpcont", proc("R", "outputFilenameTemplate=rpcont.txt\n"));
		try
		{
			append("HG 2.75");
			for(int i = 0; i < 100 && rpe.getStatus().msgsThisRun < 3; i++)
				Thread.sleep(100L);
			// The extra wait after the third message lets any repeated retrieval of an old message
			// show up in the counts below.
			Thread.sleep(2500L);
		}
		finally
		{
			stop(rpe, msgs);
		}
		String out = read(new File(DcsTestHome.home, "out/rpcont.txt"));
		// Each message holds the DCP address once, so three occurrences mean three messages with
		// no repeats.
		assertEquals(3, out.split(DcsTestHome.ADDR).length - 1);
		assertEquals(1, out.split("HG 2.75").length - 1);
		assertEquals(3L, rpe.getStatus().msgsThisRun);
	}

	/** The SocketServer consumer sends each message to the clients connected at that time. */
	@Test
	public void socketServerConsumerSendsToConnectedClients()
		throws Exception
	{
		int port;
		// Binding to port 0 and closing again finds a free port for the consumer to listen on.
		try (ServerSocket ss = new ServerSocket(0)) { port = ss.getLocalPort(); }
		byte[] msgs = Files.readAllBytes(new File(DcsTestHome.home, "msgs.txt").toPath());
		// Output 'C' sends messages to the named SocketServer consumer, whose argument is the
		// port.
		RetProcExec rpe = startContinuous("rpsock", proc("C", "runDecodes=true\n"
			+ "outputConsumerName=SocketServer\nconsumerArg=" + port + "\n"));
		try (Socket c1 = new Socket("127.0.0.1", port); Socket c2 = new Socket("127.0.0.1", port))
		{
			BufferedReader r1 = reader(c1), r2 = reader(c2);
			// Gives the consumer time to take both clients before a message is appended.
			Thread.sleep(500L);
			append("HG 3.25");
			assertTrue(r1.readLine().endsWith("HG 3.25"));
			assertTrue(r2.readLine().endsWith("HG 3.25"));
			try (Socket c3 = new Socket("127.0.0.1", port))
			{
				Thread.sleep(500L);
				append("HG 3.50");
				// c3 connected after the first message, so the first line it reads is the second
				// message, and r1 gets that message as well.
				assertTrue(reader(c3).readLine().endsWith("HG 3.50"));
				assertTrue(r1.readLine().endsWith("HG 3.50"));
			}
		}
		finally
		{
			stop(rpe, msgs);
		}
	}

	private static BufferedReader reader(Socket sock)
		throws Exception
	{
		// With a ten-second timeout, a line that never comes fails the read instead of hanging the
		// test.
		sock.setSoTimeout(10000);
		return new BufferedReader(new InputStreamReader(sock.getInputStream()));
	}
}
