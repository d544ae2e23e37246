package com.pelrifen.analysis.logagg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import ilex.util.FileLogger;

import java.awt.GraphicsEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The log viewer window (behind the licence check). */
public class LogViewerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void frameShowsMergedAndNewLines() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		String[] logs = LogAggregatorTest.twoLogs(tmp);
		LogViewerFrame frame = new LogViewerFrame(logs[0]);
		frame.start();
		try
		{
			waitForLines(frame, 4);
			for(int i = 0; i < 4; i++)
				assertEquals(logs[i + 1], frame.lineModel.get(i));

			// Paused: nothing new is shown until resumed.
			frame.pauseButtonPressed();
			new FileLogger("ProgA", logs[5]).info("appended");
			Thread.sleep(2000L);
			assertEquals(4, frame.lineModel.size());
			frame.pauseButtonPressed();
			waitForLines(frame, 5);
			assertEquals(" appended", frame.lineModel.get(4).substring(31));
		}
		finally
		{
			frame.aggregator.shutdown();
			frame.dispose();
		}
	}

	private static void waitForLines(LogViewerFrame frame, int n) throws Exception
	{
		for(int i = 0; i < 50 && frame.lineModel.size() < n; i++)
			Thread.sleep(100L);
		assertEquals(n, frame.lineModel.size());
	}
}
