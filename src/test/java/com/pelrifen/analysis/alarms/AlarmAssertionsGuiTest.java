/*
 * Drives the alarm-assertions GUI in two ways. The first test starts AlarmAssertions.main on its
 * own thread with a temp home and config, waits for the frame and then for the licence refusal
 * message, and checks that the frame is disposed afterwards. The second builds the frame directly
 * on the event thread over a test database holding one assertion, then views it, dismisses it and
 * checks both the table and the database, then switches to historical alarms, sorts and closes.
 * Windows are found by polling Window.getWindows, and components by a recursive walk of the
 * container tree.
 */
package com.pelrifen.analysis.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TestDb;

import decodes.gui.SortingListTableModel;

import ilex.util.LoadResourceBundle;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * AlarmAssertions as started by a user (window, then the licence refusal), and behind the check
 * the frame with its dialog: view, dismiss, historical refresh, close.
 */
public class AlarmAssertionsGuiTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Depth-first walk that adds matches in component order; the tests pick dialog fields by
	 * position, so they rely on this order.
	 */
	private static <T extends Component> ArrayList<T> find(Container c, Class<T> cls, ArrayList<T> out)
	{
		for(Component k : c.getComponents())
		{
			if (cls.isInstance(k))
				out.add(cls.cast(k));
			if (k instanceof Container)
				find((Container)k, cls, out);
		}
		return out;
	}

	/**
	 * Matches the exact button text, which comes from the English bundles loaded in the test.
	 */
	private static AbstractButton button(Container c, String text)
	{
		for(AbstractButton b : find(c, AbstractButton.class, new ArrayList<AbstractButton>()))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/**
	 * Polls every 50 ms, 200 times (about 10 s), and returns the first showing window of the
	 * class.
	 */
	private static <T extends Window> T waitFor(Class<T> cls)
		throws InterruptedException
	{
		for(int i = 0; i < 200; i++)
		{
			for(Window w : Window.getWindows())
				if (cls.isInstance(w) && w.isShowing())
					return cls.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + cls.getSimpleName());
	}

	@Test
	public void mainShowsItsWindowThenTheLicenceRefusal()
		throws Exception
	{
		TestDb.getDb();
		// setProperty returns the old value, which is restored in finally so later tests see the
		// original environment.
		String oldHome = System.setProperty("DCSTOOL_HOME", tmp.getRoot().getPath());
		String oldInst = System.setProperty("DECODES_INSTALL_DIR", tmp.getRoot().getPath());
		try
		{
			runMain();
		}
		finally
		{
			restore("DCSTOOL_HOME", oldHome);
			restore("DECODES_INSTALL_DIR", oldInst);
		}
	}

	private static void restore(String name, String value)
	{
		if (value == null)
			System.clearProperty(name);
		else
			System.setProperty(name, value);
	}

	private void runMain()
		throws Exception
	{
		// A relative path, resolved against the working directory.
		Files.copy(new File("sample-home/dcstool.conf").toPath(), new File(tmp.getRoot(), "dcstool.conf").toPath());
		final String conf = TestDb.writeTsdbConf(tmp.getRoot()).getPath();
		// main runs on its own thread so this thread stays free to find the windows it opens.
		Thread main = new Thread(() -> AlarmAssertions.main(new String[] { "-c", conf }));
		main.start();
		AlarmAssertionsFrame frame = waitFor(AlarmAssertionsFrame.class);
		assertEquals("Alarm Assertions", frame.getTitle());
		String msg = null;
		// Polls for up to about 10 s for a showing window that holds a JOptionPane, records its
		// message and disposes that window so main can go on.
		for(int i = 0; i < 200 && msg == null; i++)
		{
			for(Window w : Window.getWindows())
				for(JOptionPane op : find((Container)w, JOptionPane.class, new ArrayList<JOptionPane>()))
					if (w.isShowing())
					{
						msg = "" + op.getMessage();
						w.dispose();
					}
			Thread.sleep(50);
		}
		assertNotNull(msg);
		// Newlines are turned into spaces because the message text may be wrapped over several
		// lines.
		assertTrue(msg, msg.replace('\n', ' ').contains("Software licence check failed"));
		main.join(10000);
		// After the refusal, main must have disposed the frame it showed.
		assertFalse(frame.isDisplayable());
	}

	@Test
	public void frameViewsDismissesAndShowsHistory()
		throws Exception
	{
		TempestTsdb db = TestDb.getDb();
		ResourceBundle labels = LoadResourceBundle.getLabelDescriptions("com/pelrifen/resources/alarms", "en");
		// main normally loads these labels; this test skips main, so it sets the private static
		// field by reflection.
		Field gen = AlarmAssertions.class.getDeclaredField("genericLabels");
		gen.setAccessible(true);
		gen.set(null, LoadResourceBundle.getLabelDescriptions("com/pelrifen/resources/generic", "en"));
		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		final AlarmAssertion aa = new AlarmAssertion();
		aa.setDataId(dd.getDataId());
		aa.setSourceId(3);
		aa.setFlagValue(0x20);
		aa.setMessage("CRITICAL: test stage high");
		// Assert time floored to a whole minute, then one hour earlier; e.g. 125000 ms floors to
		// 120000.
		aa.setAssertTime(new Date(System.currentTimeMillis() / 60000L * 60000L - 3600000L));
		db.writeAlarmAssertion(aa);

		// One-element array so the event-thread lambda can hand the frame back to this thread.
		final AlarmAssertionsFrame frame[] = new AlarmAssertionsFrame[1];
		SwingUtilities.invokeAndWait(() ->
		{
			frame[0] = new AlarmAssertionsFrame(db, labels);
			frame[0].setExitOnClose(false);
			frame[0].setVisible(true);
		});
		final JTable table = find(frame[0].getContentPane(), JTable.class, new ArrayList<JTable>()).get(0);
		int row = rowOf(table, dd.getDataId());
		assertTrue(row >= 0);
		assertEquals(dd.getTsName(), table.getValueAt(row, 2));
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
		// invokeLater, not invokeAndWait, because the dialog that View opens may keep the click
		// from returning until it closes; waitFor then finds that dialog.
		SwingUtilities.invokeLater(() -> button(frame[0].getContentPane(), "View").doClick());

		AlarmAssertionsDialog dlg = waitFor(AlarmAssertionsDialog.class);
		ArrayList<JTextField> fields = find(dlg.getContentPane(), JTextField.class, new ArrayList<JTextField>());
		// Fields are read by position from the recursive walk: the first holds the data id, the
		// third the series name and the fifth is expected empty.
		assertEquals("" + dd.getDataId(), fields.get(0).getText());
		assertEquals(dd.getTsName(), fields.get(2).getText());
		assertEquals("", fields.get(4).getText());
		// Dismiss must close the dialog, drop the row, delete the current assertion and write a
		// history record dismissed by the current user.
		SwingUtilities.invokeAndWait(() -> button(dlg.getContentPane(), "Dismiss").doClick());
		assertFalse(dlg.isDisplayable());
		assertEquals(-1, rowOf(table, dd.getDataId()));
		assertEquals(null, db.readAlarmAssertion(dd.getDataId(), 3));
		AlarmAssertion h = db.readAlarmHistory(dd.getDataId(), 3);
		assertTrue(h.isWasDismissed());
		assertEquals(System.getProperty("user.name"), h.getDismissedBy());

		// Both clicks in one event-thread task, so the table is rebuilt from the history before
		// the checks below read it.
		SwingUtilities.invokeAndWait(() ->
		{
			button(frame[0].getContentPane(), "Current and historical alarms").doClick();
			button(frame[0].getContentPane(), "Refresh").doClick();
		});
		int hrow = rowOf(table, dd.getDataId());
		assertTrue(hrow >= 0);
		assertFalse(((String)table.getValueAt(hrow, 4)).isEmpty());
		// a header click sorts by that column (data id: numeric order)
		SwingUtilities.invokeAndWait(() -> ((SortingListTableModel)table.getModel()).sortByColumn(0));
		// The ids are stored as strings, so they are parsed to check numeric order, where "9"
		// comes before "10".
		for(int r = 1; r < table.getRowCount(); r++)
			assertTrue(Integer.parseInt((String)table.getValueAt(r - 1, 0))
				<= Integer.parseInt((String)table.getValueAt(r, 0)));
		SwingUtilities.invokeAndWait(() -> button(frame[0].getContentPane(), "Close").doClick());
		assertFalse(frame[0].isDisplayable());
	}

	/**
	 * Compares as strings because the model holds data ids as text; returns -1 when no row
	 * matches.
	 */
	private static int rowOf(JTable t, int dataId)
	{
		for(int r = 0; r < t.getRowCount(); r++)
			if (("" + dataId).equals(t.getValueAt(r, 0)))
				return r;
		return -1;
	}
}
