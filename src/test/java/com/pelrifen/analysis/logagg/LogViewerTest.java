/*
 * Runs the log viewer in two ways, each only when a display is available. The first test starts
 * the program in a child JVM with a home holding minimal DCS tool and TSDB configs. It reads the
 * child's combined output until the licence refusal text appears, then checks that this text
 * follows the frame-visible message. The second test builds the viewer frame in-process over the
 * two logs from LogAggregatorTest. It checks the merged lines, then checks that pausing holds back
 * an appended line until resume.
 */
package com.pelrifen.analysis.logagg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.pelrifen.analysis.tsdb.TestDb;

import ilex.util.FileLogger;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ResourceBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The log viewer program and its window (behind the licence check). */
public class LogViewerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainShowsWindowThenLicenceRefusal() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		File home = tmp.getRoot();
		LogAggregatorTest.write(new File(home, "dcstool.conf"), "UseEditDb=false");
		TestDb.writeTsdbConf(home);
		// The test class path comes from surefire.test.class.path when the build sets it,
		// otherwise from java.class.path.
		Process lv = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-DDCSTOOL_HOME=" + home, "-DDECODES_INSTALL_DIR=" + home, "-cp",
			System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
			LogViewer.class.getName()).redirectErrorStream(true).start();
		// The expected refusal text comes from the same resource bundle the program uses.
		String refusal = ResourceBundle.getBundle("com/pelrifen/resources/generic")
			.getString("softwareLicMsgPart1");
		// The refusal dialog waits for the user: the process is ended once it is seen (or after a minute).
		Thread watchdog = new Thread(() -> {
			try { Thread.sleep(60000L); } catch(InterruptedException ex) {}
			lv.destroy();
		});
		// As a daemon, the watchdog does not keep the test JVM alive after the test ends.
		watchdog.setDaemon(true);
		watchdog.start();
		StringBuilder out = new StringBuilder();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(lv.getInputStream())))
		{
			String line;
			// Reading stops once the refusal text is in the output or the stream ends.
			while(out.indexOf(refusal) < 0 && (line = br.readLine()) != null)
				out.append(line).append('\n');
		}
		finally
		{
			// The refusal dialog never closes on its own, so the child is ended here in every
			// case.
			lv.destroy();
		}
		String text = out.toString();
		assertTrue(text, text.indexOf(refusal) > text.indexOf("Making log viewer frame visible."));
	}

	@Test
	public void frameShowsMergedAndNewLines() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		String[] logs = LogAggregatorTest.twoLogs(tmp);
		LogViewerFrame frame = new LogViewerFrame(logs[0]);
		frame.start();
		try
		{
			// Expected order from twoLogs: b1, b2, a1, a2.
			waitForLines(frame, 4);
			for(int i = 0; i < 4; i++)
				assertEquals(logs[i + 1], frame.lineModel.get(i));

			// Paused: nothing new is shown until resumed.
			frame.pauseButtonPressed();
			new FileLogger("ProgA", logs[5]).info("appended");
			// Two seconds give the aggregator time to pick up the new line if the frame were not
			// paused.
			Thread.sleep(2000L);
			assertEquals(4, frame.lineModel.size());
			frame.pauseButtonPressed();
			waitForLines(frame, 5);
			// Offset 31 skips the 14-character "INFO    ProgA " prefix and the 17-character date.
			assertEquals(" appended", frame.lineModel.get(4).substring(31));
		}
		finally
		{
			// The aggregator is stopped before the frame is disposed.
			frame.aggregator.shutdown();
			frame.dispose();
		}
	}

	private static void waitForLines(LogViewerFrame frame, int n) throws Exception
	{
		// Polls for up to 50 × 100 ms = 5 s.
		for(int i = 0; i < 50 && frame.lineModel.size() < n; i++)
			Thread.sleep(100L);
		assertEquals(n, frame.lineModel.size());
	}
}
