package com.pelrifen.analysis.tslist;

import static org.junit.Assert.*;

import com.pelrifen.analysis.tsdb.TestDb;

import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The TsDbEditor program as started by a user: the window opens, then the licence refusal shows
 * and the window goes away.
 */
public class TsDbEditorTest
{
	@AfterClass
	public static void stopDriver()
	{
		com.pelrifen.analysis.tslist.GuiDriver.stop();
	}

	/**
	 * Makes a home folder (DCSTOOL_HOME and DECODES_INSTALL_DIR) with the sample dcstool.conf and a
	 * tsdb.conf for the test database.
	 */
	public static void makeHome() throws Exception
	{
		// Each call makes a new home folder. An existing DCSTOOL_HOME is kept, while
		// DECODES_INSTALL_DIR always points at the new folder.
		File home = Files.createTempDirectory("tslisthome").toFile();
		// The path is relative to the working directory, so the test runs from the project root.
		Files.copy(new File("sample-home/dcstool.conf").toPath(), new File(home, "dcstool.conf").toPath());
		TestDb.writeTsdbConf(home);
		if (System.getProperty("DCSTOOL_HOME") == null)
			System.setProperty("DCSTOOL_HOME", home.getPath());
		System.setProperty("DECODES_INSTALL_DIR", home.getPath());
	}

	@Test
	public void mainShowsWindowThenLicenceRefusal() throws Exception
	{
		makeHome();
		TestDb.getDb();
		GuiDriver.start();
		GuiDriver.messages.clear();
		TsDbEditor.main(new String[0]);
		ResourceBundle generic = TsDbEditor.getGenericLabels();
		// With no answers queued, the refusal is answered with YES_OPTION; it must be the only
		// dialog.
		assertEquals(1, GuiDriver.messages.size());
		// Newlines are replaced because the shown message may break the licence text across lines.
		assertTrue(GuiDriver.messages.get(0).replace('\n', ' ').contains(generic.getString("softwareLicMsgPart1")));
		TsDbEditorFrame shown = TsDbEditorFrame.getInstance();
		assertNotNull("the window was built", shown);
		assertFalse("and closed after the refusal", shown.isDisplayable());
	}
}
