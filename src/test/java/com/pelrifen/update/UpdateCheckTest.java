/*
 * Exercises the static background update check. Its state lives in three static fields that setUp
 * resets: the cl file caching the latest revision, the revision itself and the time of the last
 * server request. A local file web server, reached through the HTTP proxy properties, answers
 * latest-rev.txt with 4.7. The tests show that asking the server fills the cl file, that a fresh
 * cl file is read instead, that a known revision is kept, and that a recent request blocks a new
 * one.
 */
package com.pelrifen.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ilex.net.FileWebServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The background update check and how often it runs. */
public class UpdateCheckTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FileWebServer server;

	@Before
	public void setUp() throws Exception
	{
		File www = tmp.newFolder("www");
		new File(www, "dcstool").mkdir();
		Files.write(new File(www, "dcstool/latest-rev.txt").toPath(), "4.7\n".getBytes());
		server = new FileWebServer(0, www);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		UpdateCheck.clFile = new File(tmp.newFolder("bin"), "cl");
		UpdateCheck.latestRev = null;
		UpdateCheck.lastUpdateUrlCheck = 0L;
	}

	@After
	public void tearDown()
	{
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void checkRecordsLatestRevision() throws Exception
	{
		UpdateCheck.check4Updates(tmp.getRoot().getPath(), "4.6");
		// The check runs in the background and "?" marks it as pending; this waits at most 100
		// tries of 100 ms.
		for(int i = 0; i < 100 && "?".equals(UpdateCheck.latestRev); i++)
			Thread.sleep(100L);
		assertEquals("4.7", UpdateCheck.latestRev);
		assertEquals("4.7", new String(Files.readAllBytes(UpdateCheck.clFile.toPath())).trim());
	}

	@Test
	public void checkRunsAtMostEverySixHours() throws Exception
	{
		// A fresh cl file is read instead of asking the server.
		Files.write(UpdateCheck.clFile.toPath(), "5.1\n".getBytes());
		UpdateCheck.check4Updates(tmp.getRoot().getPath(), "4.6");
		assertEquals("5.1", UpdateCheck.latestRev);

		// Once known, later calls change nothing.
		Files.write(UpdateCheck.clFile.toPath(), "9.9\n".getBytes());
		UpdateCheck.check4Updates(tmp.getRoot().getPath(), "4.6");
		assertEquals("5.1", UpdateCheck.latestRev);

		// A stale file with a check started less than six hours ago: no new check.
		UpdateCheck.latestRev = null;
		// At seven hours old the cl file is stale, so only the request time of one hour ago blocks
		// a new request.
		UpdateCheck.clFile.setLastModified(System.currentTimeMillis() - 7 * 3600000L);
		UpdateCheck.lastUpdateUrlCheck = System.currentTimeMillis() - 3600000L;
		UpdateCheck.check4Updates(tmp.getRoot().getPath(), "4.6");
		// Gives any background check time to finish before asserting that none set the revision.
		Thread.sleep(500L);
		assertNull(UpdateCheck.latestRev);
	}
}
