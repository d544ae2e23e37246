/*
 * Runs the toolkit's update checker and updater against a temporary web root served by a local
 * file web server, which the JVM's http and ftp proxy properties point at. setUp builds a home
 * holding an old conf, tool script and readme, and a web root with latest-rev.txt naming 4.7,
 * release notes and a dcstool-4.7.zip whose entries each hold "new " plus their own name.
 * DCSTOOL_HOME is set to that home and the shared DcsToolConfig reloaded. The install tests then
 * check which files were replaced, which were kept, what was backed up under updates/pre-4.7, and
 * that the one entry pointing outside the home is counted as a file error.
 */
package com.pelrifen.dcstool.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrifen.dcstool.DcsToolConfig;

import ilex.net.FileWebServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Update check and install against the update web server stand-in, reached
 * through the JVM's http/ftp proxy settings.
 */
public class DcsToolUpdaterTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FileWebServer server;
	private File home, www;
	/**
	 * Collects every message line the checker or updater reports through out::add.
	 */
	private ArrayList<String> out = new ArrayList<String>();
	/**
	 * Read when the instance is built, before setUp changes the property, so tearDown can put it
	 * back.
	 */
	private String oldHome = System.getProperty("DCSTOOL_HOME");

	@Before
	public void setUp() throws Exception
	{
		home = tmp.newFolder("home");
		write(new File(home, "dcstool.conf"), "TextEditor=vi");
		write(new File(home, "bin/tool.sh"), "old tool");
		write(new File(home, "README.txt"), "old readme");
		www = tmp.newFolder("www");
		write(new File(www, "dcstool/latest-rev.txt"), "4.7\n");
		write(new File(www, "dcstool/dcstool-4-7.txt"), "Release notes 4.7");
		// No folder entries: files in subfolders must still install.
		zip(new File(www, "dcstool/dcstool-4.7.zip"), "README.txt", "bin/tool.sh",
			"lib/sub/new.jar", "dcstool.conf", "../outside.txt");
		server = new FileWebServer(0, www);
		// Both the http and ftp proxies point at the server, so either scheme the updater uses
		// reaches it.
		for(String p : new String[] { "http", "ftp" })
		{
			System.setProperty(p + ".proxyHost", "127.0.0.1");
			System.setProperty(p + ".proxyPort", "" + server.getPort());
		}
		System.setProperty("DCSTOOL_HOME", home.getPath());
		// The config is a shared singleton; clear then load makes it read dcstool.conf from the
		// new home instead of keeping values from an earlier test.
		DcsToolConfig.instance().clear();
		DcsToolConfig.instance().load();
	}

	@After
	public void tearDown()
	{
		server.stop();
		for(String p : new String[] { "http", "ftp" })
		{
			System.clearProperty(p + ".proxyHost");
			System.clearProperty(p + ".proxyPort");
		}
		// Other tests of this JVM keep their home.
		if (oldHome != null)
		{
			System.setProperty("DCSTOOL_HOME", oldHome);
			DcsToolConfig.instance().clear();
			DcsToolConfig.instance().load();
		}
	}

	@Test
	public void checkerShowsLatestRevisionAndNotes()
	{
		DcsToolUpdateChecker checker = new DcsToolUpdateChecker(out::add);
		checker.checkForUpdates();
		// latest-rev.txt holds "4.7\n", so the minor revision parsed from it is 7.
		assertEquals(7, checker.getLatestMinorRev());
		assertTrue(out.contains("Release notes 4.7"));

		// With the server stopped, the same checker cannot fetch the revision, and its first
		// message reports the failure.
		server.stop();
		out.clear();
		checker.checkForUpdates();
		assertTrue(out.get(0), out.get(0).startsWith("ERROR: Cannot read revision"));
	}

	@Test
	public void checkComparesRevisions() throws Exception
	{
		// The expected flags show that minor revisions compare as numbers: 4.10 is newer while 4.6
		// and 4.5 are not. 5.0 is newer through its major revision, and the unparsable 4.x counts
		// as not newer.
		String revs[] = { "4.6", "4.5", "3.9", "4.10", "5.0", "4.x" };
		boolean newer[] = { false, false, false, true, true, false };
		for(int i = 0; i < revs.length; i++)
		{
			write(new File(www, "dcstool/latest-rev.txt"), revs[i]);
			// A new updater for each revision keeps state from carrying over; the revision string
			// serves as the assertion message.
			assertEquals(revs[i], newer[i], new DcsToolUpdater(out::add).checkForUpdates());
		}
	}

	@Test
	public void updateDownloadsAndInstallsWithBackup() throws Exception
	{
		DcsToolUpdater updater = new DcsToolUpdater(out::add);
		updater.installUpdates();
		// installUpdates keeps the downloaded archive in updates/ under the home.
		assertTrue(new File(home, "updates/dcstool-4.7.zip").isFile());
		assertInstalled(updater);
	}

	@Test
	public void installFromFileChecksTheName() throws Exception
	{
		// Named like the published archive; the last assertion shows a file named update.zip is
		// refused.
		File zip = new File(tmp.newFolder("dl"), "dcstool-4.7.zip");
		Files.copy(new File(www, "dcstool/dcstool-4.7.zip").toPath(), zip.toPath());
		DcsToolUpdater updater = new DcsToolUpdater(out::add);
		assertTrue(updater.installFromFile(zip.getPath()));
		assertInstalled(updater);

		assertFalse(updater.installFromFile(new File(zip.getParentFile(), "update.zip").getPath()));
	}

	private void assertInstalled(DcsToolUpdater updater) throws Exception
	{
		// Each entry holds "new " plus its path, so these contents prove the archive's copy was
		// installed. This includes lib/sub/new.jar, whose parent folders have no entries in the
		// zip.
		assertEquals("new README.txt", read(new File(home, "README.txt")));
		assertEquals("new bin/tool.sh", read(new File(home, "bin/tool.sh")));
		assertEquals("new lib/sub/new.jar", read(new File(home, "lib/sub/new.jar")));
		// dcstool.conf is in the archive, but the home's copy keeps its old content.
		assertEquals("TextEditor=vi", read(new File(home, "dcstool.conf")));
		// Replaced files are first copied to updates/pre-<revision>, keeping their relative paths.
		assertEquals("old tool", read(new File(home, "updates/pre-4.7/bin/tool.sh")));
		assertEquals("old readme", read(new File(home, "updates/pre-4.7/README.txt")));
		// Only the entry outside the home folder fails.
		assertFalse(new File(home.getParentFile(), "outside.txt").exists());
		// Of the five entries, ../outside.txt is the only one counted as an error.
		assertEquals(1, updater.getNumFileErrors());
	}

	/**
	 * Writes one entry per name, in order, with no folder entries; each entry's bytes are "new "
	 * followed by its name.
	 */
	private static void zip(File f, String... names) throws Exception
	{
		f.getParentFile().mkdirs();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f)))
		{
			for(String n : names)
			{
				zos.putNextEntry(new ZipEntry(n));
				zos.write(("new " + n).getBytes());
			}
		}
	}

	private static void write(File f, String s) throws Exception
	{
		// Creates parent folders so that nested paths such as bin/tool.sh can be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes());
	}

	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()));
	}
}
