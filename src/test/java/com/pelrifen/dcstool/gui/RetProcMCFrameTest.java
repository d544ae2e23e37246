/*
 * Drives the retrieval monitor window on a temporary GuiTestKit home, whose thread answers dialogs
 * and records their messages. Each test starts from a copy of the sample example.proc named alpha
 * plus a search-criteria file. It reloads the shared status list, builds the frame on the event
 * thread and selects the alpha row. Buttons are clicked with doClick on the event thread, and the
 * recorded messages and the files in procs show the result. Tear-down turns exit-on-close off
 * before disposing the frame, then restores the earlier home.
 */
package com.pelrifen.dcstool.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.dcstool.exec.RetProcStatus;
import com.pelrifen.dcstool.exec.RetProcStatusList;
import com.pelrifen.dcstool.exec.RunList;
import com.pelrifen.dcstool.exec.UIServer;
import com.pelrifen.gui.EventsPanel;

import ilex.util.Logger;
import ilex.util.QueueLogger;
import ilex.util.ServerLock;
import ilex.util.ServerLockable;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The monitor window on a test home, its buttons driven. */
public class RetProcMCFrameTest
{
	private GuiTestKit kit;
	private File procs;
	private RetProcMCFrame frame;

	@Before
	public void setUp()
		throws Exception
	{
		kit = new GuiTestKit();
		procs = new File(kit.home, "procs");
		// The path is relative, so the tests must run from the folder that holds sample-home.
		Files.copy(Paths.get("sample-home", "procs", "example.proc"), new File(procs, "alpha.proc").toPath());
		Files.write(new File(procs, "alpha.sc").toPath(), "LRGS_SINCE: now - 1 hour\n".getBytes());
		// The status list is a singleton, and reloading it makes it see alpha in this home.
		RetProcStatusList.instance().loadList();
	}

	@After
	public void tearDown()
		throws Exception
	{
		// frame stays null if a test fails before building it.
		if (frame != null)
			GuiTestKit.onEdt(() -> { frame.setExitOnClose(false); frame.dispose(); });
		kit.close();
	}

	/** Builds the frame and selects process "alpha". */
	private void open()
		throws Exception
	{
		GuiTestKit.onEdt(() -> frame = new RetProcMCFrame());
		select("alpha");
	}

	private void select(String name)
		throws Exception
	{
		// Statuses are reloaded before each selection so the table reflects the files now in
		// procs.
		RetProcStatusList.instance().loadList();
		GuiTestKit.onEdt(() -> {
			// Every row whose status name matches gets selected, which is one row when names are
			// unique.
			for (int i = 0; i < frame.retProcTableModel.getRowCount(); i++)
				if (((RetProcStatus)frame.retProcTableModel.getRowObject(i)).getName().equals(name))
					frame.retProcTable.setRowSelectionInterval(i, i);
		});
	}

	private void click(javax.swing.JButton b)
		throws Exception
	{
		GuiTestKit.onEdt(() -> b.doClick());
	}

	/** The program lists the processes of RetProcDir; New and Edit open the editor. */
	@Test
	public void monitorListsProcessesAndOpensEditor()
		throws Exception
	{
		// main shows the frame but does not return it, so the frame is found among the showing
		// frames.
		RetProcMC.main(new String[] { "-l", "" });
		for (Frame f : Frame.getFrames())
			if (f instanceof RetProcMCFrame && f.isShowing())
				frame = (RetProcMCFrame)f;
		select("alpha");
		assertEquals("alpha", frame.getSelection("edit").getName());
		// alpha starts outside the run list, and column 1 of its row reads No.
		assertEquals("No", frame.retProcTableModel.getValueAt(frame.retProcTable.getSelectedRow(), 1));
		// A row index one past the end gives null, not an exception.
		assertEquals(null, frame.retProcTableModel.getRowObject(frame.retProcTableModel.getRowCount()));

		click(frame.editButton);
		click(frame.editButton);
		click(frame.newButton);
		// Two Edit clicks on alpha plus one New give two editor frames, and the first of them
		// holds alpha.proc.
		assertEquals(2, frame.myEditFrames.size());
		RetProcTabFrame ed = (RetProcTabFrame)frame.myEditFrames.get(0);
		assertEquals(new File(procs, "alpha.proc").getPath(), ed.getFile().getPath());
		for (Object o : frame.myEditFrames.toArray())
			GuiTestKit.onEdt(() -> ((RetProcTabFrame)o).dispose());
	}

	/** Enable/Disable edit the run list; Delete is refused while enabled, else removes the files. */
	@Test
	public void enableDisableAndDelete()
		throws Exception
	{
		open();
		// The lock file is created so the Stop click can be seen to delete it.
		new File(procs, "alpha.lock").createNewFile();
		click(frame.startButton);
		RunList.instance().refresh();
		assertTrue(RunList.instance().isRunning("alpha"));
		// A second Enable of the same name only brings up an already-enabled message.
		click(frame.startButton);
		assertTrue(kit.allMessages().contains("already enabled"));

		// While alpha is in the run list, Delete is refused and the .proc file stays.
		click(frame.deleteButton);
		assertTrue(kit.allMessages().contains("Disable it before deleting"));
		assertTrue(new File(procs, "alpha.proc").exists());

		click(frame.stopButton);
		RunList.instance().refresh();
		assertFalse(RunList.instance().isRunning("alpha"));
		assertFalse(new File(procs, "alpha.lock").exists());

		// Once alpha is disabled, the kit confirms with YES and both .proc and .sc are removed.
		click(frame.deleteButton);
		assertTrue(kit.allMessages().contains("Delete process 'alpha'"));
		assertFalse(new File(procs, "alpha.proc").exists());
		assertFalse(new File(procs, "alpha.sc").exists());

		// With no row selected, Edit only shows a prompt.
		GuiTestKit.onEdt(() -> frame.retProcTable.clearSelection());
		click(frame.editButton);
		assertTrue(kit.allMessages().contains("Select a retrieval process to edit."));
	}

	/** Start is refused by the licence check; Stop deletes scheduler.lock; View Log runs the editor command. */
	@Test
	public void schedulerButtonsAndLog()
		throws Exception
	{
		open();
		// With no key in the home, the click shows the licence failure and doSchedulerStartup
		// stays true.
		click(frame.schedulerButton);
		assertTrue(kit.allMessages().contains("License check failed: the license key cannot be read"));
		assertTrue(frame.doSchedulerStartup);

		ServerLock lock = new ServerLock(new File(kit.home, "scheduler.lock").getPath());
		final boolean[] removed = new boolean[1];
		// While this lock is held, a newly built frame has doSchedulerStartup false; the click
		// then deletes the lock and sets the flag back to true.
		lock.obtainLock(new ServerLockable() { public void lockFileRemoved() { removed[0] = true; } });
		GuiTestKit.onEdt(() -> { frame.dispose(); frame = new RetProcMCFrame(); });
		assertFalse(frame.doSchedulerStartup);
		click(frame.schedulerButton);
		assertFalse(new File(kit.home, "scheduler.lock").exists());
		assertTrue(frame.doSchedulerStartup);

		click(frame.viewSchedLogButton);
		// Before any log file exists, View Log only reports that.
		assertTrue(kit.allMessages().contains("No scheduler log file"));
		File copyDir = Files.createTempDirectory("logcopy").toFile();
		Files.write(new File(kit.home, "RetProcScheduler.log").toPath(), "INFO    log line\n".getBytes());
		// Setting the editor command to cp -t copies the log into a temporary folder, and the copy
		// is polled for up to five seconds in case the click returns before the command ends.
		DcsToolConfig.instance().setTextEditor("cp -t " + copyDir.getPath());
		click(frame.viewSchedLogButton);
		File copy = new File(copyDir, "RetProcScheduler.log");
		for (int i = 0; i < 50 && !copy.exists(); i++)
			Thread.sleep(100L);
		assertTrue(copy.exists());
	}

	/** The events panel shows the lines a scheduler's UI server hands to SchedUIClient. */
	@Test
	public void eventsPanelShowsSchedulerEvents()
		throws Exception
	{
		QueueLogger q = new QueueLogger("RetProcScheduler");
		q.log(Logger.E_INFORMATION, "retrieval alpha started");
		UIServer server = null;
		// A scheduler started by another test may still hold the port for a few seconds.
		for (int i = 0; server == null; i++)
			try { server = new UIServer(q); }
			catch (java.net.BindException ex) { if (i > 30) throw ex; Thread.sleep(500L); }
		final UIServer ui = server;
		new Thread() { public void run() { try { ui.listen(); } catch (Exception ex) {} } }.start();
		EventsPanel panel = new EventsPanel();
		// The client fetches events from the UI server into the list inside the panel.
		SchedUIClient client = new SchedUIClient(panel);
		client.start();
		try
		{
			ListModel<?> lines = GuiTestKit.find(panel, JList.class).getModel();
			for (int i = 0; i < 50 && lines.getSize() == 0; i++)
				Thread.sleep(100L);
			// Exactly one line is expected, the single event that was logged.
			assertEquals(1, lines.getSize());
			assertTrue(lines.getElementAt(0).toString().contains("retrieval alpha started"));
		}
		finally
		{
			client.shutdown();
			ui.shutdown();
		}
	}
}
