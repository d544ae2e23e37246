/*
 * Exercises TimeSeriesStatusFrame against the shared test database while GuiDriver's watcher
 * thread answers any modal dialog it raises. One test saves a three-sample hourly series into a
 * new group, builds the frame on the event thread, selects that group, presses Refresh, checks the
 * row shown and then opens the corrections window. The other test starts the tester as a user
 * would, and expects exactly one licence-refusal message and no frame left afterwards. Both tests
 * share GuiDriver's static state, which stopDriver ends after the class.
 */
package com.pelrifen.analysis.tsstatus;

import static com.pelrifen.analysis.tslist.GuiDriver.*;
import static org.junit.Assert.*;

import com.pelrifen.analysis.tscorrections.TsCorrectionsFrame;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TestDb;
import com.pelrifen.analysis.tsdb.TsGroup;
import com.pelrifen.analysis.tslist.TsDbEditorTest;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.VarFlags;

import ilex.var.TimedVariable;

import java.awt.Frame;
import java.util.Date;

import javax.swing.JComboBox;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * TimeSeriesStatusFrame on the test database (built behind the licence check): Refresh and
 * Corrections.
 */
public class TimeSeriesStatusFrameTest
{
	@AfterClass
	public static void stopDriver()
	{
		com.pelrifen.analysis.tslist.GuiDriver.stop();
	}

	@Test
	public void refreshFillsTableAndCorrectionsOpens() throws Exception
	{
		TempestTsdb db = TestDb.getDb();
		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		long hr = 3600000L;
		// The current time is cut down to a whole hour and then moved five hours back. For
		// example, 10:37 gives 05:00, so the samples fall at 05:00, 06:00 and 07:00, all in the
		// past and on hour boundaries.
		long t0 = (System.currentTimeMillis() / hr - 5) * hr;
		CTimeSeries ts = new CTimeSeries(dd.getDataId(), "hour", "");
		for (int i = 0; i < 3; i++)
		{
			TimedVariable tv = new TimedVariable(1.5 * i);
			tv.setTime(new Date(t0 + i * hr));
			VarFlags.setToWrite(tv);
			ts.addSample(tv);
		}
		db.saveTimeSeries(ts);
		TsGroup group = new TsGroup();
		// A unique name keeps this group apart from groups that other tests wrote to the same
		// database.
		group.setGroupName(TestDb.unique("Status"));
		group.addDataDescriptor(dd);
		db.writeTsGroup(group);
		// The watcher is started before the frame exists, so a modal dialog raised while the frame
		// loads or refreshes is answered instead of staying open.
		start();

		new TimeSeriesStatusFrameTester().getMyLabelDescriptions();
		// The frame is built, shown and given the database on the event thread, and edt's Callable
		// overload hands it back to the test thread.
		TimeSeriesStatusFrame frame = edt(() -> {
			TimeSeriesStatusFrame f = new TimeSeriesStatusFrame();
			f.setExitOnClose(false);
			f.setVisible(true);
			f.setDb(db);
			return f;
		});
		JComboBox<?> groups = frame.groups;
		edt(() -> groups.setSelectedItem(group.getGroupName()));
		// The button is found by its label in the generic resource bundle, so the test follows the
		// bundle text and not a literal string.
		click(frame, TimeSeriesStatusFrameTester.getGenericLabels().getString("refreshButton"));
		DataCollectionTable table = frame.mytable;
		// The group holds one descriptor, so one row is expected: column 0 holds its data id as
		// text, column 5 the sample count "3", and column 4 a StatusCell.
		assertEquals(1, table.getRowCount());
		assertEquals("" + dd.getDataId(), table.getValueAt(0, 0));
		assertEquals("3", table.getValueAt(0, 5));
		assertTrue(table.getValueAt(0, 4) instanceof StatusCell);

		// Row 0 is selected before Corrections is clicked, because that button works on the table
		// selection.
		edt(() -> table.setRowSelectionInterval(0, 0));
		click(frame, TimeSeriesStatusFrameTester.getGenericLabels().getString("correctionsButton"));
		boolean opened = false;
		for (Frame f : Frame.getFrames())
			opened |= f instanceof TsCorrectionsFrame && f.isShowing();
		assertTrue(opened);
		// Both windows are disposed so they stay out of the way of later tests.
		for (Frame f : Frame.getFrames())
			if (f instanceof TsCorrectionsFrame || f == frame)
				f.dispose();
	}

	@Test
	public void testerShowsWindowThenLicenceRefusal() throws Exception
	{
		TsDbEditorTest.makeHome();
		TestDb.getDb();
		start();
		messages.clear();
		TimeSeriesStatusFrameTester tester = new TimeSeriesStatusFrameTester();
		tester.execute(new String[0]);
		assertEquals(1, messages.size());
		assertTrue(messages.get(0).replace('\n', ' ').contains(
			TimeSeriesStatusFrameTester.getGenericLabels().getString("softwareLicMsgPart1")));
		// After the refusal the tester no longer holds a frame.
		assertNull("the window is disposed", tester.getFrame());
	}
}
