package com.pelrifen.analysis.logagg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ilex.util.FileLogger;
import ilex.util.QueueLogger;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Merging two log files, and the line rules of LogReader. */
public class LogAggregatorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** @return a log line as FileLogger writes it, dated minutesAgo before now. */
	static String line(String priority, int minutesAgo, String text)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The priority is padded to 8 characters, then come the UTC date in 17 characters, a space
		// and the text.
		return String.format("%-8s", priority)
			+ sdf.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L)) + " " + text;
	}

	/** @return the line as the viewer shows it, tagged with the program. */
	static String tagged(String line, String program)
	{
		// The program name and a space go after the 8-character priority field.
		return line.substring(0, 8) + program + " " + line.substring(8);
	}

	/**
	 * Writes two logs, A and B, and a config for them with a 10 minute backlog.
	 * @return the config file, then the lines expected in order, then log A.
	 */
	static String[] twoLogs(TemporaryFolder tmp) throws Exception
	{
		String a1 = line("INFO", 5, "a five"), a2 = line("WARNING", 1, "a one");
		String b1 = line("INFO", 7, "b seven"), b2 = line("FAILURE", 2, "b two");
		File a = write(tmp.newFile("a.log"), line("INFO", 120, "a too old"), a1, a2);
		File b = write(tmp.newFile("b.log"), b1, b2);
		File cfg = write(tmp.newFile("logagg.conf"), "backlogSeconds=600", "serverPort=16007",
			"file1=" + a.getPath() + " ProgA", "file2=" + b.getPath() + " ProgB");
		// Each file is drained in turn, in the order the config's keys come back (file2 first).
		return new String[] { cfg.getPath(), tagged(b1, "ProgB"), tagged(b2, "ProgB"),
			tagged(a1, "ProgA"), tagged(a2, "ProgA"), a.getPath() };
	}

	static File write(File f, String... lines) throws Exception
	{
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	@Test
	public void aggregatorMergesTwoLogsFileByFile() throws Exception
	{
		String[] logs = twoLogs(tmp);
		QueueLogger ql = new QueueLogger("test");
		LogAggregator agg = new LogAggregator(logs[0], ql);
		agg.start();
		try
		{
			// Waits up to 5 s (50 x 100 ms) for the four backlog lines.
			for(int i = 0; i < 50 && ql.getNextIdx() < 4; i++)
				Thread.sleep(100L);
			for(int i = 0; i < 4; i++)
				assertEquals(logs[i + 1], ql.getMsg(i));

			// A line appended after start must reach the queue too.
			new FileLogger("ProgA", logs[5]).info("appended");
			for(int i = 0; i < 50 && ql.getNextIdx() < 5; i++)
				Thread.sleep(100L);
			// 8 characters of priority, 6 of "ProgA " and a 17-character date end at index 31,
			// where the space before the text sits.
			assertEquals("INFO    ProgA ", ql.getMsg(4).substring(0, 14));
			assertEquals(" appended", ql.getMsg(4).substring(31));
		}
		finally
		{
			agg.shutdown();
		}
	}

	@Test
	public void readerSkipsLinesBeforeBacklogAndUndated() throws Exception
	{
		String recent = line("INFO", 3, "recent");
		// The undated line before any kept line, the old line and its continuation "  old" are all
		// dropped.
		File f = write(tmp.newFile("c.log"), "no date at all here", line("INFO", 60, "too old"),
			"  old", recent, "  more");
		// This is the same path-and-program form as a config entry. 600 is the backlog in seconds.
		LogReader reader = new LogReader(f.getPath() + " ProgC", 600);
		assertEquals(tagged(recent, "ProgC"), reader.readLogMessage());
		// Short lines without a date follow as they are.
		assertEquals("  more", reader.readLogMessage());
		assertNull(reader.readLogMessage());
		reader.close();
	}
}
