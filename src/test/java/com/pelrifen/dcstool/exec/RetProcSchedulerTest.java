/*
 * Exercises the retrieval scheduler. One test starts it in a separate JVM on the shared test home
 * and reads its console output. Other tests build a scheduler in this JVM and use the call and
 * field helpers to reach its private methods and fields through reflection. That lets them drive
 * the run-list step and read the shutdown flag directly. A last test talks to a UIServer on its
 * fixed port; every answer there ends with an empty line.
 */
package com.pelrifen.dcstool.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ilex.util.Logger;
import ilex.util.QueueLogger;
import ilex.util.ServerLock;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scheduler: its licence refusal as started by a user, and the work behind the check
 * (run list, lock file, user interface server).
 */
public class RetProcSchedulerTest
{
	@BeforeClass
	public static void setUp()
		throws Exception
	{
		DcsTestHome.setUp();
	}

	/** Started as a user starts it, the scheduler takes the lock, refuses and exits. */
	@Test
	public void mainRefusesWithoutLicence()
		throws Exception
	{
		// The child JVM uses the same Java and class path, gets the test home as a system
		// property, and is given -l with an empty value.
		ProcessBuilder pb = new ProcessBuilder(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-DDCSTOOL_HOME=" + DcsTestHome.home.getPath(),
			"-cp", System.getProperty("java.class.path"),
			RetProcScheduler.class.getName(), "-l", "");
		pb.redirectErrorStream(true);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes());
		// The refusal still exits with status 0, and the lock taken at start is gone afterwards.
		assertEquals(0, p.waitFor());
		assertTrue(out, out.contains("Your Software License cannot be read"));
		assertFalse(new File(DcsTestHome.home, "scheduler.lock").exists());
	}

	private static Object call(RetProcScheduler rps, String method)
		throws Exception
	{
		Method m = RetProcScheduler.class.getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(rps);
	}

	/**
	 * The value is set only when it is non-null, and the current value is returned either way, so
	 * passing null just reads the field.
	 */
	private static Object field(RetProcScheduler rps, String name, Object value)
		throws Exception
	{
		Field f = RetProcScheduler.class.getDeclaredField(name);
		f.setAccessible(true);
		if (value != null)
			f.set(rps, value);
		return f.get(rps);
	}

	/** Behind the check: processes named in the run list start, removed ones stop. */
	@Test
	public void runListStartsAndStopsProcesses()
		throws Exception
	{
		DcsTestHome.makeProc("schedA", "primaryDataSource=" + DcsTestHome.upSource
			+ "\nwhenToRunCode=H\nwhenRunInterval=1\n");
		RetProcScheduler rps = new RetProcScheduler();
		RunList rl = RunList.instance();
		// The scheduler gets the shared RunList instance, so it sees the names this test saves.
		field(rps, "myRunList", rl);
		rl.refresh();
		rl.add("schedA");
		rl.save();
		call(rps, "evaluateRunList");
		RetProcExec rpe = rps.find("schedA");
		assertNotNull(rpe);
		File lock = new File(DcsTestHome.procs, "schedA.lock");
		// Polls up to five seconds for the hourly process to reach Waiting, by which point its
		// lock file should exist.
		for(int i = 0; i < 50 && !"Waiting".equals(rpe.getStatus().status); i++)
			Thread.sleep(100L);
		assertTrue(lock.exists());

		rl.remove("schedA");
		rl.save();
		// A second evaluation after the name is removed drops the process, and its thread then
		// stops and deletes its lock.
		call(rps, "evaluateRunList");
		assertNull(rps.find("schedA"));
		rpe.join(5000L);
		assertFalse(rpe.isAlive());
		assertEquals("Stopped", rpe.getStatus().status);
		assertFalse(lock.exists());
	}

	/** Deleting the scheduler's lock file shuts it down. */
	@Test
	public void lockFileRemovalStops()
		throws Exception
	{
		RetProcScheduler rps = new RetProcScheduler();
		File lf = new File(DcsTestHome.home, "test-sched.lock");
		ServerLock lock = new ServerLock(lf.getPath());
		assertTrue(lock.obtainLock(rps));
		// A second ServerLock on the same file is refused while the first lock holds it.
		assertFalse(new ServerLock(lf.getPath()).obtainLock(rps));
		Files.delete(lf.toPath());
		// The file removal is noticed asynchronously, so shutdownFlag is polled for up to five
		// seconds.
		for(int i = 0; i < 50 && !(Boolean)field(rps, "shutdownFlag", null); i++)
			Thread.sleep(100L);
		assertTrue((Boolean)field(rps, "shutdownFlag", null));
	}

	private static ArrayList<String> ask(PrintWriter out, BufferedReader in, String cmd)
		throws Exception
	{
		// Commands end with CR LF, and the answer is every line read before the first empty line
		// or the end of the stream.
		out.print(cmd + "\r\n");
		out.flush();
		ArrayList<String> ret = new ArrayList<String>();
		String line;
		while((line = in.readLine()) != null && line.length() > 0)
			ret.add(line);
		return ret;
	}

	/** The UI server on 16004 answers "events" with new log lines and "status" with an empty line. */
	@Test
	public void uiServerAnswersClients()
		throws Exception
	{
		QueueLogger q = new QueueLogger("sched");
		q.log(Logger.E_INFORMATION, "first event");
		final UIServer ui = new UIServer(q);
		// listen blocks, so it runs on its own thread; the exception it throws when shutdown ends
		// it is ignored.
		new Thread() { public void run() { try { ui.listen(); } catch(Exception ex) {} } }.start();
		try (Socket s = new Socket("127.0.0.1", UIServer.PORT))
		{
			PrintWriter out = new PrintWriter(s.getOutputStream());
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			ArrayList<String> ev = ask(out, in, "events");
			assertEquals(1, ev.size());
			assertTrue(ev.get(0).contains("first event"));
			// status answers with no lines, only the closing empty line.
			assertEquals(0, ask(out, in, "status").size());
			q.log(Logger.E_WARNING, "second event");
			// The command matches regardless of case, and only the event logged since the last
			// request comes back.
			ev = ask(out, in, "EVENTS");
			assertEquals(1, ev.size());
			assertTrue(ev.get(0).contains("second event"));
		}
		finally
		{
			ui.shutdown();
		}
	}
}
