package com.pelrifen.dcstool.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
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
		return "primaryDataSource=" + DcsTestHome.downSource + "\nbackup1DataSource="
			+ DcsTestHome.upSource + "\nwhenToRunCode=I\nwhereToPutCode=" + where
			+ "\noutputDirectory=" + DcsTestHome.home.getPath().replace('\\', '/') + "/out\n" + extra;
	}

	private static Properties stat(String name)
		throws Exception
	{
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
		File pf = DcsTestHome.makeProc("rpfile", proc("R",
			"outputFilenameTemplate=$PROCNAME.txt\nexecCmdAfterFile=true\n"
			+ "cmdAfterFile=cp $FILENAME $DCSTOOL_HOME/out/copy.txt\n"));
		new RetProcExec(pf.getPath()).run();

		String out = read(new File(DcsTestHome.home, "out/rpfile.txt"));
		assertTrue(out.contains("HG 1.25") && out.contains("HG 1.50"));
		assertFalse(out.contains("OTHER DCP") || out.contains("TOO OLD"));
		assertEquals(out, read(new File(DcsTestHome.home, "out/copy.txt")));
		Properties st = stat("rpfile");
		assertEquals("2", st.getProperty("msgsThisRun"));
		assertEquals("0", st.getProperty("errsThisRun"));
		assertEquals("Done", st.getProperty("status"));
		assertEquals(DcsTestHome.upSource, st.getProperty("dataSourceName"));
		assertFalse(new File(DcsTestHome.procs, "rpfile.lock").exists());
	}

	/** File per message ('M') and pipe ('P') outputs, with delimiters. */
	@Test
	public void directoryAndPipeOutputs()
		throws Exception
	{
		String delim = "includeDelimiters=true\ndelimBefore=<\ndelimAfter=>\\\\n\n";
		new RetProcExec(DcsTestHome.makeProc("rpdir", proc("M",
			"outputDirectory=$DCSTOOL_HOME/outm\noutputFilenameTemplate=$TRANSPORTID\n" + delim)).getPath()).run();
		File[] files = new File(DcsTestHome.home, "outm").listFiles();
		assertEquals(2, files.length);
		assertTrue(read(files[0]).startsWith("<" + DcsTestHome.ADDR));
		assertTrue(read(files[0]).endsWith(">\n"));

		new RetProcExec(DcsTestHome.makeProc("rppipe", proc("P",
			"pipeCommand=cat > $DCSTOOL_HOME/pipe.txt\n" + delim)).getPath()).run();
		String out = read(new File(DcsTestHome.home, "pipe.txt"));
		assertEquals(2, out.split("<").length - 1);
		assertEquals("2", stat("rppipe").getProperty("msgsThisRun"));
	}

	/** With every server of the group down the run ends in an input error. */
	@Test
	public void allServersDown()
		throws Exception
	{
		File pf = DcsTestHome.makeProc("rpdown", "primaryDataSource=" + DcsTestHome.downSource
			+ "\nbackup1DataSource=nosuchsource\nwhenToRunCode=I\nwhereToPutCode=R\n"
			+ "outputDirectory=$DCSTOOL_HOME/out\n");
		new RetProcExec(pf.getPath()).run();
		Properties st = stat("rpdown");
		assertEquals("ERROR-Input", st.getProperty("status"));
		assertEquals("0", st.getProperty("msgsThisRun"));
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

	/** Run codes and next-run times, including zero periods. */
	@Test
	public void schedules()
		throws Exception
	{
		RetProcExec rpe = new RetProcExec(DcsTestHome.makeProc("rpsched",
			"whenToRunCode=M\nwhenRunInterval=10\nwhereToPutCode=T\noutputPeriodicHours=0\n"
			+ "outputPeriodicMinutes=30\n").getPath());
		rpe.determineSchedule();
		long now = System.currentTimeMillis();
		long next = rpe.getStatus().nextRun;
		assertEquals(0L, next % 600000L);
		assertTrue(next > now - 1000L && next <= now + 600000L);
		assertFalse(rpe.timeToExecute());
		assertEquals(0L, rpe.myFileSchedule.getNextRunTime() % 1800000L);

		rpe.getConfig().whenToRunCode = 'H';
		rpe.getConfig().whenRunInterval = 0;
		rpe.getConfig().outputPeriodicMinutes = 0;
		rpe.determineSchedule();
		assertEquals(0L, rpe.getStatus().nextRun % 3600000L);
		assertNull(rpe.myFileSchedule);

		rpe.getConfig().whenToRunCode = 'I';
		rpe.determineSchedule();
		assertEquals(0L, rpe.getStatus().nextRun);
		assertTrue(rpe.timeToExecute());
	}

	/** A one-time process removes itself from the run list; a continuous one ends as Stopped. */
	@Test
	public void runCodes()
		throws Exception
	{
		RunList rl = RunList.instance();
		rl.refresh();
		rl.add("rponce");
		rl.save();
		new RetProcExec(DcsTestHome.makeProc("rponce", proc("R", "")).getPath()).run();
		rl.refresh();
		assertFalse(rl.isRunning("rponce"));

		RetProcExec rpe = new RetProcExec(DcsTestHome.makeProc("rpcont",
			proc("R", "").replace("whenToRunCode=I", "whenToRunCode=C")).getPath());
		rpe.execute();
		assertEquals("Stopped", rpe.getStatus().status);
		assertEquals(2L, rpe.getStatus().msgsThisRun);
		assertFalse(rpe.isShutdown());
	}
}
