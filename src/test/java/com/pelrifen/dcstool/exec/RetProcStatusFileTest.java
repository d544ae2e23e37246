/*
 * Tests retrieval process status files and the list built from them. A status is written with
 * writeToFile, passed through the RetProcStatusTest program, and loaded back. A file whose start
 * and end time tags differ loads as invalid. The last test makes a home with one .proc and one
 * .stat file, resets the RunList singleton, enables beta, and captures what an observer prints
 * while the list loads.
 */
package com.pelrifen.dcstool.exec;

import static org.junit.Assert.*;

import com.pelrifen.dcstool.TempHome;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Test;

/** RetProcStatus files saved and read back; RetProcStatusList tells its observers, which print it. */
public class RetProcStatusFileTest
{
	@Test
	public void statusSavedAndReadBack()
		throws Exception
	{
		File f = File.createTempFile("goes", ".stat");
		RetProcStatus s = new RetProcStatus(f.getPath(), "goes");
		s.status = "running";
		s.msgsToday = 7;
		s.dataSourceName = "lrgs1";
		s.writeToFile();
		ilex.util.Logger lg = ilex.util.Logger.instance();
		// The program may replace the global logger, so the earlier one is put back even if the
		// program throws.
		try { RetProcStatusTest.main(new String[] { f.getPath() }); }
		finally { ilex.util.Logger.setLogger(lg); }
		RetProcStatus r = new RetProcStatus(f.getPath(), "goes");
		r.loadFromFile();
		assertTrue(r.isValid());
		assertEquals("running", r.status);
		assertEquals(7L, r.msgsToday);
		assertEquals("lrgs1", r.dataSourceName);
	}

	@Test
	public void mismatchedTimeTagsAreInvalid()
		throws Exception
	{
		File f = File.createTempFile("goes", ".stat");
		FileWriter fw = new FileWriter(f);
		// The tags around the body differ, 1000 against 2000, so the load must reject the file.
		fw.write("startTimeTag: 1000\nstatus=running\nendTimeTag: 2000\n");
		fw.close();
		RetProcStatus r = new RetProcStatus(f.getPath(), "goes");
		r.loadFromFile();
		assertFalse(r.isValid());
		// A rejected load leaves status as unknown rather than the running value written in the
		// file.
		assertEquals("unknown", r.status);
	}

	@Test
	public void listObserversToldOfProcessesAndRunState()
		throws Exception
	{
		File home = TempHome.make();
		File procs = new File(home, "procs");
		new File(procs, "alpha.proc").createNewFile();
		RetProcStatus b = new RetProcStatus(new File(procs, "beta.stat").getPath(), "beta");
		b.writeToFile();
		java.lang.reflect.Field f = RunList.class.getDeclaredField("_instance");
		f.setAccessible(true);
		// Clearing the singleton makes RunList.instance read the runlist of this new home.
		f.set(null, null);
		RunList.instance().add("beta");
		RunList.instance().save();
		// The observer of the RetProcStatusListTest program prints each sorted list.
		RetProcStatusListTest obs = new RetProcStatusListTest();
		RetProcStatusList list = RetProcStatusList.instance();
		PrintStream out = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// The stream flushes automatically, so the observer's lines are in the buffer when
		// loadList returns.
		System.setOut(new PrintStream(bo, true));
		list.addObserver(obs);
		try { list.loadList(); }
		finally
		{
			list.deleteObserver(obs);
			System.setOut(out);
		}
		String[] lines = bo.toString().split("\n");
		assertEquals("----- Sorted by Name:", lines[0]);
		// alpha has only a .proc file, so all its counters are zero, it was never retrieved and it
		// is not running.
		assertTrue(lines[1], lines[1].matches("alpha: status=.*, lastRetrieval=never, msgsThisRun=0, errsThisRun=0, "
			+ "msgsToday=0, errsToday=0, dataSource=\\(none\\), running=false"));
		// beta is in the saved run list, so its line ends with running=true.
		assertTrue(lines[2], lines[2].startsWith("beta: ") && lines[2].endsWith(", running=true"));
	}
}
