package com.pelrifen.dcstool.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrifen.dcstool.exec.RetProcConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The process editor on a test home: open, edit the three tabs, save, validation, closing. */
public class RetProcTabFrameTest
{
	private GuiTestKit kit;
	private File procs, proc;
	private RetProcTabFrame frame;

	@Before
	public void setUp()
		throws Exception
	{
		kit = new GuiTestKit();
		procs = new File(kit.home, "procs");
		proc = new File(procs, "alpha.proc");
		Files.copy(Paths.get("sample-home", "procs", "example.proc"), proc.toPath());
		Files.write(new File(procs, "alpha.sc").toPath(),
			"LRGS_SINCE: now - 1 hour\nNETWORK_LIST: goes.nl\n".getBytes());
		GuiTestKit.onEdt(() -> { frame = new RetProcTabFrame(); frame.openFile(proc); });
	}

	@After
	public void tearDown()
		throws Exception
	{
		GuiTestKit.onEdt(() -> frame.dispose());
		kit.close();
	}

	/** @return a control of the General, Search Criteria or Advanced tab */
	private Object control(String panel, String name)
		throws Exception
	{
		return GuiTestKit.field(GuiTestKit.field(frame, panel), name);
	}

	private void setText(String panel, String name, String text)
		throws Exception
	{
		JTextField f = (JTextField)control(panel, name);
		GuiTestKit.onEdt(() -> f.setText(text));
	}

	private static String read(File f)
		throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()));
	}

	/** Open shows .proc and .sc; Save and Save As write both files; delimiters round-trip. */
	@Test
	public void openEditAndSave()
		throws Exception
	{
		assertEquals("guest", ((JTextField)control("retProcGeneralPanel", "connectUserField")).getText());
		assertEquals("now - 1 hour", ((JTextField)control("retProcSearchCriteriaPanel", "sinceField")).getText());
		setText("retProcGeneralPanel", "connectUserField", "ops");
		setText("retProcGeneralPanel", "delimBeforeField", "\\x02");
		setText("retProcGeneralPanel", "delimAfterField", "\\r\\n");
		setText("retProcSearchCriteriaPanel", "sinceField", "now - 2 hours");
		AbstractButton ign = (AbstractButton)control("retProcAdvancedPanel", "ignoreSensorCheckbox");
		GuiTestKit.onEdt(() -> { ign.setSelected(true); frame.menuFileSave_actionPerformed(null); });

		RetProcConfig rpc = new RetProcConfig();
		rpc.read(proc);
		assertEquals("ops", rpc.connectUser);
		assertEquals("\u0002", rpc.delimBefore);
		assertEquals("\r\n", rpc.delimAfter);
		assertTrue(rpc.ignoreSensorLimits);
		assertEquals(null, rpc.presentationGroup);
		assertFalse(read(proc).contains("presentationGroup"));
		assertTrue(read(new File(procs, "alpha.sc")).contains("LRGS_SINCE: now - 2 hours"));
		assertTrue(frame.okToAbandon());

		kit.answers.add(new File(procs, "beta"));
		GuiTestKit.onEdt(() -> frame.menuFileSaveAs_actionPerformed(null));
		assertTrue(read(new File(procs, "beta.proc")).contains("connectUser=ops"));
		assertTrue(read(new File(procs, "beta.sc")).contains("NETWORK_LIST: goes.nl"));
		assertTrue(frame.getTitle().endsWith("beta.proc"));
		GuiTestKit.onEdt(() -> frame.openFile(new File(procs, "beta.proc")));
		assertEquals("\\x02", ((JTextField)control("retProcGeneralPanel", "delimBeforeField")).getText());
		assertTrue(frame.okToAbandon());
		assertEquals("", kit.allMessages());
	}

	/** New and Open drop the previous file: a process without a .sc file opens with empty
	 * search criteria, and Save after New asks for a file instead of writing the opened one. */
	@Test
	public void newAndOpenDropThePreviousFile()
		throws Exception
	{
		File delta = new File(procs, "delta.proc");
		Files.copy(proc.toPath(), delta.toPath());
		GuiTestKit.onEdt(() -> frame.openFile(delta));
		assertEquals("", ((JTextField)control("retProcSearchCriteriaPanel", "sinceField")).getText());

		String before = read(delta);
		GuiTestKit.onEdt(() -> frame.menuFileNew_actionPerformed(null));
		setText("retProcGeneralPanel", "connectUserField", "ops");
		kit.answers.add(new File(procs, "gamma"));
		GuiTestKit.onEdt(() -> frame.menuFileSave_actionPerformed(null));
		assertEquals(before, read(delta));
		assertTrue(read(new File(procs, "gamma.proc")).contains("connectUser=ops"));
	}

	/** A bad field is reported and nothing is written. */
	@Test
	public void badFieldsAreReportedAndNotSaved()
		throws Exception
	{
		String before = read(proc);
		AbstractButton hours = (AbstractButton)control("retProcGeneralPanel", "runHoursRadio");
		GuiTestKit.onEdt(() -> hours.setSelected(true));
		setText("retProcGeneralPanel", "connectUserField", "ops");
		setText("retProcGeneralPanel", "intervalField", "0");
		GuiTestKit.onEdt(() -> frame.menuFileSave_actionPerformed(null));
		assertTrue(kit.allMessages().contains("Bad number '0'"));

		setText("retProcGeneralPanel", "intervalField", "2");
		setText("retProcGeneralPanel", "startTimeField", "25:00");
		GuiTestKit.onEdt(() -> frame.menuFileSave_actionPerformed(null));
		assertTrue(kit.allMessages().contains("Bad start time '25:00'"));

		setText("retProcGeneralPanel", "startTimeField", "06:30");
		AbstractButton pipe = (AbstractButton)control("retProcGeneralPanel", "pipeRadio");
		GuiTestKit.onEdt(() -> { pipe.setSelected(true); frame.menuFileSave_actionPerformed(null); });
		assertTrue(kit.allMessages().contains("Enter the command to pipe"));
		assertEquals(before, read(proc));
	}

	/** Closing with changes asks first: Cancel keeps the window, No closes without saving. */
	@Test
	public void closingWithChangesAsks()
		throws Exception
	{
		String before = read(proc);
		setText("retProcGeneralPanel", "connectUserField", "ops");
		kit.answers.add(Integer.valueOf(JOptionPane.CANCEL_OPTION));
		GuiTestKit.onEdt(() -> { frame.setVisible(true); frame.menuFileExit_actionPerformed(null); });
		assertTrue(kit.allMessages().contains("Save changes?"));
		assertTrue(frame.isDisplayable());

		kit.answers.add(Integer.valueOf(JOptionPane.NO_OPTION));
		GuiTestKit.onEdt(() -> frame.menuFileExit_actionPerformed(null));
		assertFalse(frame.isDisplayable());
		assertEquals(2, kit.messages.size());
		assertEquals(before, read(proc));
	}
}
