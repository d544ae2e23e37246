/*
 * Passes signal files between a sender and a monitor through a folder. The first test runs
 * SignalFileTest's main with System.out captured and counts its "(expected)" reports. The second
 * shows that the monitor hands its handler only files with its own prefix and a numeric signal,
 * removes those files, and leaves other files in place.
 */
package com.pelrifen.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

/** Signal files: sender to monitor to handler; the monitor takes only its own process's files. */
public class SignalFileMonitorTest
{
	@Test
	public void signalFileTestMainReceivesEverySignal()
	{
		PrintStream old = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Captured so the output can be counted; the finally block restores it even if main
		// throws.
		System.setOut(new PrintStream(bos, true));
		try { SignalFileTest.main(new String[0]); }
		finally { System.setOut(old); }
		String out = bos.toString();
		assertFalse(out, out.contains("UNEXPECTED"));
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one equals the
		// number of occurrences, which must be 20.
		assertEquals(out, 20, out.split("\\(expected\\)", -1).length - 1);
	}

	@Test
	public void monitorIgnoresOtherPrefixesAndBadNumbers()
		throws Exception
	{
		File dir = Files.createTempDirectory("sig").toFile();
		final Vector<Integer> got = new Vector<Integer>();
		SignalFileMonitor mon = new SignalFileMonitor(
			new SignalFileHandler() { public void handleSignal(int n) { got.add(n); } },
			dir.getPath(), "goes");
		mon.setSleepInterval(50L);
		new SignalFileSender(dir.getPath(), "goes2").sendSignal(15);
		new File(dir, "goes-x.sig").createNewFile();
		new SignalFileSender(dir.getPath(), "goes").sendSignal(1);
		mon.start();
		long start = System.currentTimeMillis();
		while (got.isEmpty() && System.currentTimeMillis() - start < 5000L)
			Thread.sleep(50L);
		// The extra wait gives a wrongly accepted signal time to arrive before the check.
		Thread.sleep(200L);
		mon.shutdown();
		assertEquals("[1]", got.toString());
		assertTrue(new File(dir, "goes2-15.sig").exists());
		assertTrue(new File(dir, "goes-x.sig").exists());
		assertFalse(new File(dir, "goes-1.sig").exists());
	}
}
