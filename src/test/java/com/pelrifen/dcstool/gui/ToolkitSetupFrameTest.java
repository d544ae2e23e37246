/*
 * Drives the setup window through its public main, then exercises each tab by setting fields and
 * clicking buttons on the event thread and checking the files written under the kit's home folder
 * or the widgets' text. setUp snapshots the current DECODES settings and writes them as
 * decodes.properties into that home before the window starts, so the properties tab has known
 * values to load; tearDown disposes the window and puts the snapshot back. The update test points
 * the JVM's HTTP proxy at a local file web server, so the frame's update request is answered from
 * a temporary folder.
 */
package com.pelrifen.dcstool.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import decodes.util.DecodesSettings;

import ilex.net.FileWebServer;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The setup window started by its main on a test home, each tab's buttons driven. */
public class ToolkitSetupFrameTest
{
	/**
	 * Created fresh for each test; its home folder receives every file the window writes.
	 */
	private GuiTestKit kit;
	private ToolkitSetupFrame frame;
	/**
	 * Snapshot of the global DECODES settings, restored in tearDown because saving the properties
	 * tab changes the shared singleton.
	 */
	private Properties oldSettings = new Properties();

	@Before
	public void setUp()
		throws Exception
	{
		kit = new GuiTestKit();
		DecodesSettings.instance().saveToProps(oldSettings);
		// Written before main runs so the DECODES Properties tab loads exactly these values, which
		// decodesPropertiesTabLoadsAndSaves compares against.
		try (FileOutputStream fos = new FileOutputStream(new File(kit.home, "decodes.properties")))
		{
			oldSettings.store(fos, null);
		}
		ToolkitSetupFrame.main(new String[] { "-l", "" });
		// main does not return the window, so it is picked out of all frames in this JVM;
		// isShowing skips ToolkitSetupFrame instances that are not visible. If none matches, frame
		// stays null and the next line throws.
		for (Frame f : Frame.getFrames())
			if (f instanceof ToolkitSetupFrame && f.isShowing())
				frame = (ToolkitSetupFrame)f;
		frame.setExitOnClose(false);
	}

	@After
	public void tearDown()
		throws Exception
	{
		// Disposed on the event thread, like every Swing call in these tests.
		GuiTestKit.onEdt(() -> frame.dispose());
		DecodesSettings.instance().loadFromProperties(oldSettings);
		kit.close();
	}

	private static String read(File f)
		throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()));
	}

	/** Configuration Save writes dcstool.conf and decodes-env.sh. */
	@Test
	public void configurationTabSaves()
		throws Exception
	{
		// Setting the text and clicking inside one event-thread task makes sure the click sees the
		// new text.
		GuiTestKit.onEdt(() -> { frame.textEditorCmdField.setText("xmessage -file");
			frame.saveChangesButton.doClick(); });
		assertTrue(read(new File(kit.home, "dcstool.conf")).contains("TextEditor=xmessage -file"));
		assertTrue(read(new File(kit.home, "decodes-env.sh")).startsWith("export DECODES_INSTALL_DIR="));
	}

	/** Without a key the tab says "not activated"; a short key is reported, any 12-character key refused. */
	@Test
	public void licenseTabRefusesKeys()
		throws Exception
	{
		// Checked right after startup, before any key has been entered.
		assertTrue(frame.licenseResultsArea.getText().contains("has not been activated"));
		assertEquals("Not activated", frame.licenseStatusText.getText());
		File lic = new File(kit.home, "procs/license");
		GuiTestKit.onEdt(() -> { frame.activationKeyField.setText("SHORTKEY");
			frame.activateButton.doClick(); });
		// An 8-character key is rejected by its length before anything is written, so the license
		// file must still be absent.
		assertTrue(kit.allMessages().contains("exactly 12 characters"));
		assertFalse(lic.exists());

		// A 12-character key passes the length check and is written to procs/license exactly as
		// typed, even though validation then refuses it and the status label switches to the
		// not-valid text.
		GuiTestKit.onEdt(() -> { frame.activationKeyField.setText("ABCDEFGHIJKL");
			frame.activateButton.doClick(); });
		assertTrue(kit.allMessages().contains("The activation key is not valid."));
		assertEquals("ABCDEFGHIJKL", read(lic));
		assertEquals("License not valid", frame.licenseStatusText.getText());
	}

	/** Check for Updates asks the update server (stand-in, reached through the proxy settings). */
	@Test
	public void softwareUpdateTabChecks()
		throws Exception
	{
		// Web root laid out as dcstool/latest-rev.txt plus the notes file for revision 4.7, whose
		// name uses dashes where the revision has a dot.
		File www = Files.createTempDirectory("www").toFile();
		new File(www, "dcstool").mkdirs();
		Files.write(new File(www, "dcstool/latest-rev.txt").toPath(), "4.7\n".getBytes());
		Files.write(new File(www, "dcstool/dcstool-4-7.txt").toPath(), "Release notes 4.7".getBytes());
		// Port 0 lets the server choose a free port, read back with getPort for the proxy setting.
		FileWebServer server = new FileWebServer(0, www);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		// The finally block stops the server and clears the JVM-wide proxy properties so later
		// tests are not routed to a dead port.
		try
		{
			GuiTestKit.onEdt(() -> frame.checkUpdateButton.doClick());
			// The notes text in the status area shows that both the revision and the notes file
			// were fetched.
			assertTrue(frame.updateStatusArea.getText().contains("Release notes 4.7"));
		}
		finally
		{
			server.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** The DECODES Properties tab shows decodes.properties and saves it. */
	@Test
	public void decodesPropertiesTabLoadsAndSaves()
		throws Exception
	{
		// The panel's fields are looked up by name through GuiTestKit.field rather than by direct
		// access.
		JTextField loc = (JTextField)GuiTestKit.field(frame.decodesPropsPanel, "dbLocationField");
		// The location shown comes from the decodes.properties written in setUp.
		assertEquals(oldSettings.getProperty("editDatabaseLocation"), loc.getText());
		JTextField site = (JTextField)GuiTestKit.field(frame.decodesPropsPanel, "siteNameTypeField");
		GuiTestKit.onEdt(() -> { site.setText("nwshb5"); frame.saveDecodesPropsButton.doClick(); });
		Properties p = new Properties();
		p.load(new java.io.FileInputStream(new File(kit.home, "decodes.properties")));
		assertEquals("nwshb5", p.getProperty("siteNameTypePreference"));
		// Values not edited on the tab are written back unchanged.
		assertEquals(oldSettings.getProperty("editDatabaseLocation"), p.getProperty("editDatabaseLocation"));
	}
}
