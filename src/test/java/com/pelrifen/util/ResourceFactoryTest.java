/*
 * Checks the toolkit's resource factory in two roles. At DECODES start-up, DcstoolDecodesInit's
 * preDbLoad installs the factory as the global one and sets the version that DecodesVersion
 * reports. postDbLoad then adds enum values and decoding functions. The factory's other methods
 * are called directly: two extra LRGS config panels, an about dialog, a default TSDB class name,
 * and a search criteria editor that reads a criteria file, saves it back from its first button and
 * refuses a file with a bad line.
 */
package com.pelrifen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.dcstool.exec.DcsTestHome;
import com.pelrifen.decodes.DcstoolDecodesInit;
import com.pelrifen.decodes.decoder.Ndbc921Wind;
import com.pelrifen.decodes.decoder.NdbcBattery;
import com.pelrifen.decodes.decoder.NdbcLatLon;
import com.pelrifen.decodes.decoder.NdbcTemp;
import com.pelrifen.decodes.decoder.NdbcWind;
import com.pelrifen.decodes.decoder.Ott;
import com.pelrifen.lrgs.gui.SearchCriteriaEditor;
import com.pelrifen.lrgs.rtstat.IridiumConfigPanel;
import com.pelrifen.lrgs.rtstat.NoaaportConfigPanel;

import decodes.db.Database;
import decodes.decoder.FunctionList;
import decodes.util.DecodesVersion;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;

import lrgs.common.SearchCriteria;
import lrgs.gui.SearchCriteriaEditorIF;
import lrgs.rtstat.LrgsConfigDialog;
import lrgs.rtstat.LrgsConfigPanel;

import org.junit.Test;

/**
 * The toolkit's resource factory: what it registers at DECODES start-up and its answers to the host.
 */
public class ResourceFactoryTest
{
	/** DcstoolDecodesInit installs the factory, which registers its enums, functions and version. */
	@Test
	public void registrationsAtDecodesLoad()
		throws Exception
	{
		DcsTestHome.setUp();
		DcstoolDecodesInit.preDbLoad();
		assertTrue(decodes.util.ResourceFactory.instance() instanceof ResourceFactory);
		assertEquals("DCSTool", DecodesVersion.getAbbr());
		assertEquals("4.6b", DecodesVersion.getVersion());
		DcstoolDecodesInit.postDbLoad();
		DcstoolDecodesInit.postDbLoad(); // values already defined are kept
		assertEquals("com.pelrifen.decodes.consumer.ZrxpFormatter",
			Database.getDb().getDbEnum("OutputFormat").findEnumValue("ZRXP").execClassName);
		assertEquals("com.pelrifen.decodes.consumer.SocketServerConsumer",
			Database.getDb().getDbEnum("DataConsumer").findEnumValue("SocketServer").execClassName);
		// Each registered function name maps to an instance of its decoder class.
		assertTrue(FunctionList.lookup("ott") instanceof Ott);
		assertTrue(FunctionList.lookup("ndbcWind") instanceof NdbcWind);
		assertTrue(FunctionList.lookup("ndbcTemp") instanceof NdbcTemp);
		assertTrue(FunctionList.lookup("ndbc921Wind") instanceof Ndbc921Wind);
		assertTrue(FunctionList.lookup("ndbcLatLon") instanceof NdbcLatLon);
		assertTrue(FunctionList.lookup("ndbcBattery") instanceof NdbcBattery);
	}

	/**
	 * Depth-first search of the component tree returning the first JButton in component order. A
	 * container holding a button is searched twice: once to test it and once to return the result.
	 */
	private static JButton button(Container c)
	{
		for(Component k : c.getComponents())
		{
			if (k instanceof JButton)
				return (JButton)k;
			if (k instanceof Container && button((Container)k) != null)
				return button((Container)k);
		}
		return null;
	}

	/** The host's calls: config panels, about dialog, TSDB class, search criteria editor round trip. */
	@Test
	public void hostCalls()
		throws Exception
	{
		ResourceFactory rf = new ResourceFactory();
		LrgsConfigPanel[] panels = rf.getAdditionalConfigPanels(new LrgsConfigDialog(null, "LRGS"));
		// The order is fixed: the NOAAPORT panel comes first, the Iridium panel second.
		assertEquals(2, panels.length);
		assertTrue(panels[0] instanceof NoaaportConfigPanel && panels[1] instanceof IridiumConfigPanel);
		assertEquals("NOAAPORT", panels[0].getLabel());
		JDialog about = rf.getAboutDialog(null, "RetProcMC");
		assertEquals("About DCS Toolkit", about.getTitle());
		about.dispose();
		assertEquals("com.pelrifen.analysis.tsdb.TempestTsdb", rf.getDefaultTsdbClassName());

		File sc = File.createTempFile("crit", ".sc");
		SearchCriteria orig = new SearchCriteria();
		orig.LrgsSince = "now - 2 hours 5 minutes";
		orig.LrgsUntil = "2024/120 06:00:00";
		orig.NetlistFiles.addAll(Arrays.asList("east.nl", "west"));
		orig.DcpAddrs.add("CE1234AB");
		// Saved to a file first because the editor is built from a file, not from the object.
		orig.saveFile(sc);
		SearchCriteriaEditorIF ed = rf.getSearchCriteriaEditor(sc);
		assertTrue(ed instanceof SearchCriteriaEditor);
		// Deleting the file before the click shows that the editor saves from the values it loaded
		// rather than copying the file, since the save recreates it.
		sc.delete();
		// The first button found in the content pane is the one that saves; the round trip below
		// depends on that.
		button(((SearchCriteriaEditor)ed).getContentPane()).doClick();
		((SearchCriteriaEditor)ed).dispose();
		// Re-reads the file the editor wrote so each field can be compared with the original.
		SearchCriteria back = new SearchCriteria(sc);
		assertEquals(orig.LrgsSince, back.LrgsSince);
		assertEquals(orig.LrgsUntil, back.getLrgsUntil());
		assertEquals(orig.NetlistFiles, back.NetlistFiles);
		assertEquals(orig.DcpAddrs, back.DcpAddrs);
		sc.delete();
	}

	/** A criteria file with a bad line is refused by the editor. */
	@Test(expected = IOException.class)
	public void editorRefusesBadCriteria()
		throws Exception
	{
		File sc = File.createTempFile("bad", ".sc");
		// deleteOnExit because the expected exception ends the method before any explicit delete.
		sc.deleteOnExit();
		// A single LRGS_SINCE line whose value the editor rejects, which makes
		// getSearchCriteriaEditor throw the expected IOException.
		java.nio.file.Files.write(sc.toPath(), "LRGS_SINCE: yesterday\n".getBytes());
		new ResourceFactory().getSearchCriteriaEditor(sc);
	}
}
