/*
 * Drives the corrections window through Swing against the test database. open() saves a series one
 * sample per step from T0 and can store limits for it. It builds the frame on the event thread,
 * finds the panel and chart by walking the component tree, and presses Plot. UI actions run
 * through invokeAndWait. Dialogs that block the event thread are answered by tasks on the answerer
 * pool, which poll the open windows. Such a task must be submitted before the action that shows
 * its dialog. closeFrame disposes the frame after each test.
 */
package com.pelrifen.analysis.tscorrections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TestDb;

import decodes.gui.TopFrame;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.VarFlags;

import ilex.var.TimedVariable;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.ui.RectangleEdge;
import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The corrections window on the test database: plot, selection, the operations, undo/redo, save,
 * reference points and close. Dialogs the window shows are answered by a helper thread.
 */
public class TsCorrectionsPanelTest
{
	private static final long T0 = 1577836800000L; // 2020-01-01 00:00 UTC
	private static final long H = 3600000L;
	/**
	 * Within the bits masked by 0x3000, the tests expect 0x1000 after Reviewed, this value after
	 * Approved and 0x3000 after Reject.
	 */
	private static final int APPROVED = 0x2000;
	private static TempestTsdb db;
	/**
	 * A cached pool lets an answer task run while the test thread is blocked in invokeAndWait.
	 */
	private static ExecutorService answerer = Executors.newCachedThreadPool();

	private DataDescriptor dd;
	private TsCorrectionsFrame frame;
	private TsCorrectionsPanel panel;
	private TimeSeriesChartPanel chart;
	/**
	 * Spacing in milliseconds between the current test's samples; select() uses it to turn row
	 * numbers into times.
	 */
	private long step;

	@BeforeClass
	public static void connect()
		throws Exception
	{
		// Skips the whole class when no display is available.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		db = TestDb.getDb();
		SwingUtilities.invokeAndWait(() -> new TopFrame());
	}

	@After
	public void closeFrame()
		throws Exception
	{
		// Skipped when no frame was built, for example when open() failed early.
		if (frame != null)
		{
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** Stores the values (one per step from T0), opens the window over them and plots. */
	private void open(String interval, long step, Consumer<Limits> limits, double... values)
		throws Exception
	{
		this.step = step;
		dd = TestDb.makeDescriptor(interval, "ft");
		CTimeSeries ts = new CTimeSeries(dd.getDataId(), interval, dd.getStatisticsCode());
		for (int i = 0; i < values.length; i++)
		{
			TimedVariable tv = new TimedVariable(values[i]);
			tv.setTime(new Date(T0 + i * step));
			VarFlags.setToWrite(tv);
			ts.addSample(tv);
		}
		db.saveTimeSeries(ts);
		// A null consumer stores no limits for the series.
		if (limits != null)
		{
			Limits lim = new Limits(dd.getDataId());
			limits.accept(lim);
			db.writeLimits(lim, dd);
		}
		// The descriptor is read back and given its site, so the frame works on the stored form.
		DataDescriptor read = db.readDataDescriptor(dd.getDataId());
		read.setSite(db.getSiteById(read.getSiteId()));
		SwingUtilities.invokeAndWait(() ->
		{
			frame = new TsCorrectionsFrame(db, read);
			frame.setTsCorrectionsFromDate(new Date(T0));
			// The range ends at the last sample, for example T0 + 7 h for eight hourly values.
			frame.setTsCorrectionsToDate(new Date(T0 + (values.length - 1) * step));
			panel = (TsCorrectionsPanel)find(frame, c -> c instanceof TsCorrectionsPanel);
			chart = (TimeSeriesChartPanel)find(frame, c -> c instanceof TimeSeriesChartPanel);
		});
		// Plot loads the stored range into the chart and table; the tests below rely on this.
		click("Plot");
	}

	private void open(double... values)
		throws Exception
	{
		open("hour", H, null, values);
	}

	/**
	 * Depth-first search in component order. A matching container is returned before its children
	 * are searched, and null means no match.
	 */
	private static Component find(Container c, Predicate<Component> p)
	{
		for (Component k : c.getComponents())
		{
			if (p.test(k))
			{
				return k;
			}
			if (k instanceof Container)
			{
				Component r = find((Container)k, p);
				if (r != null)
				{
					return r;
				}
			}
		}
		return null;
	}

	private void click(String label)
		throws Exception
	{
		// Clicks the first button with exactly this label; a missing label makes the cast result
		// null and the click throws.
		SwingUtilities.invokeAndWait(() -> ((AbstractButton)find(frame, c -> c instanceof AbstractButton
			&& label.equals(((AbstractButton)c).getText()))).doClick());
	}

	private void select(int first, int last)
		throws Exception
	{
		SwingUtilities.invokeAndWait(() ->
		{
			// Clearing first makes the new rows replace the selection rather than add to it.
			chart.clearTableSelection();
			// Rows are chosen by sample time, first × step to last × step after T0.
			chart.selectTRowsBasedOnDate(T0 + first * step, T0 + last * step);
		});
	}

	private void run(Runnable r)
		throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Answers the next option pane shown with the given value (and text for an input pane).
	 * @return its message
	 */
	private static Future<String> answer(Object value, String input)
	{
		return answerer.submit(new Callable<String>()
		{
			public String call()
				throws Exception
			{
				// Polls for up to 200 × 50 ms = 10 s; the result is null if no option pane
				// appears.
				for (int n = 0; n < 200; n++)
				{
					for (Window w : Window.getWindows())
					{
						if (w instanceof JDialog && w.isShowing())
						{
							JOptionPane pane = (JOptionPane)find((JDialog)w, c -> c instanceof JOptionPane);
							if (pane != null)
							{
								// The input text is set before the value, and both are set on the
								// event thread. Setting the value closes the pane, which has
								// already read the input by then. The message is read here
								// straight away and returned.
								SwingUtilities.invokeLater(() ->
								{
									if (input != null)
									{
										pane.setInputValue(input);
									}
									pane.setValue(value);
								});
								return String.valueOf(pane.getMessage());
							}
						}
					}
					Thread.sleep(50);
				}
				return null;
			}
		});
	}

	private double value(int row)
		throws Exception
	{
		// Reads the value shown in the given table row of the chart.
		return chart.getTimedVariableAt(row).getDoubleValue();
	}

	private CTimeSeries stored(boolean original)
		throws Exception
	{
		CTimeSeries ts = new CTimeSeries(dd.getDataId(), dd.getIntervalCode(), dd.getStatisticsCode());
		if (original)
		{
			// 100 hours covers every test's samples: at most nine hourly values or five
			// quarter-hour ones.
			db.fillOriginalTimeSeries(ts, new Date(T0), new Date(T0 + 100 * H));
		}
		else
		{
			// The current values, with rejected samples included.
			db.fillTimeSeriesWithRejected(ts, new Date(T0), new Date(T0 + 100 * H));
		}
		return ts;
	}

	@Test
	public void plotShowsSeriesLimitsAndDragSelectsRows()
		throws Exception
	{
		// Eight hourly values, 1 to 8, below a red-high limit of 9.
		open("hour", H, lim ->
		{
			lim.redHighValue = 9;
			lim.setValueLimitsEnabled(true);
		}, 1, 2, 3, 4, 5, 6, 7, 8);
		XYPlot plot = chart.getTheChart().getXYPlot();
		assertEquals(8, plot.getDataset().getItemCount(0));
		assertEquals(8, ((JTable)find(chart, c -> c instanceof JTable)).getRowCount());
		// The one foreground range marker is the red-high line. An upper axis bound above 9 keeps
		// that line in view, although every value is at most 8.
		assertEquals(1, plot.getRangeMarkers(org.jfree.ui.Layer.FOREGROUND).size());
		assertTrue(plot.getRangeAxis().getUpperBound() > 9);

		// drag from 2.5 h to 5.5 h selects the samples at 3, 4 and 5 h
		ChartPanelExt cp = (ChartPanelExt)find(chart, c -> c instanceof ChartPanelExt);
		// Samples sit on whole hours, so dragging from 2.5 h to 5.5 h covers only rows 3, 4 and 5.
		int x1 = screenX(cp, plot, T0 + 5 * H / 2);
		int x2 = screenX(cp, plot, T0 + 11 * H / 2);
		int y = (int)cp.getScreenDataArea().getCenterY();
		run(() ->
		{
			cp.mousePressed(new MouseEvent(cp, MouseEvent.MOUSE_PRESSED, 0, 0, x1, y, 1, false));
			cp.mouseDragged(new MouseEvent(cp, MouseEvent.MOUSE_DRAGGED, 0, 0, x2, y, 1, false));
			cp.mouseReleased(new MouseEvent(cp, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y, 1, false));
		});
		assertEquals("[3, 4, 5]", java.util.Arrays.toString(chart.getSelectedRows()));

		click("Plot with data points");
		XYLineAndShapeRenderer r = (XYLineAndShapeRenderer)chart.getTheChart().getXYPlot().getRenderer();
		assertTrue(r.getBaseShapesVisible());
	}

	private static int screenX(ChartPanelExt cp, XYPlot plot, long t)
	{
		// The time is mapped onto the plot's data area in Java2D space and then into screen
		// pixels, which is what the mouse handlers read.
		Rectangle2D area = cp.getChartRenderingInfo().getPlotInfo().getDataArea();
		double x = plot.getDomainAxis().valueToJava2D(t, area, RectangleEdge.BOTTOM);
		Point p = cp.translateJava2DToScreen(new Point2D.Double(x, area.getCenterY()));
		return p.x;
	}

	@Test
	public void interpolateUndoRedoAndSave()
		throws Exception
	{
		// Interpolating rows 2 and 3 between 2 at 1 h and 5 at 4 h gives 3 and 4.
		open(1, 2, 99, 99, 5, 6);
		select(2, 3);
		run(() -> panel.interpolatePressed());
		assertEquals(3.0, value(2), 1e-9);
		assertEquals(4.0, value(3), 1e-9);
		run(() -> panel.undoPressed());
		assertEquals(99.0, value(2), 1e-9);
		run(() -> panel.redoPressed());
		assertEquals(4.0, value(3), 1e-9);

		// Save writes the corrected values. The original-values table then holds only the two
		// replaced samples, each 99, while untouched row 0 stays 1.
		run(() -> panel.savePressed());
		CTimeSeries cur = stored(false);
		CTimeSeries orig = stored(true);
		assertEquals(3.0, cur.sampleAt(2).getDoubleValue(), 1e-9);
		assertEquals(1.0, cur.sampleAt(0).getDoubleValue(), 1e-9);
		assertEquals(2, orig.size());
		assertEquals(99.0, orig.sampleAt(0).getDoubleValue(), 1e-9);
		int appId = db.getAppIdByName("corrections");
		assertEquals(appId, db.readTsdbDataSource(cur.sampleAt(2).getSourceId()).getAppId());
		assertEquals('I', db.readTsdbDataSource(cur.sampleAt(3).getSourceId()).getMethodCode());
	}

	@Test
	public void operationsChangeTheSelectedSamples()
		throws Exception
	{
		open(1, 2, 3, 4, 5);
		select(1, 1);
		// The answer task is submitted first because correctPressed blocks in its input dialog;
		// 7.5 replaces row 1.
		Future<String> f = answer(JOptionPane.OK_OPTION, "7.5");
		run(() -> panel.correctPressed());
		f.get(10, TimeUnit.SECONDS);
		assertEquals(7.5, value(1), 1e-9);

		select(1, 2);
		f = answer(JOptionPane.OK_OPTION, "10");
		// Adding 10 gives 7.5 + 10 = 17.5 and 3 + 10 = 13.
		run(() -> panel.addConstPressed());
		f.get(10, TimeUnit.SECONDS);
		assertEquals(17.5, value(1), 1e-9);
		assertEquals(13.0, value(2), 1e-9);

		// revert puts the stored originals back
		select(1, 2);
		// Reverting restores 2 and 3, the stored originals, as the corrections were never saved.
		run(() -> panel.revertPressed());
		assertEquals(2.0, value(1), 1e-9);
		assertEquals(3.0, value(2), 1e-9);

		select(3, 3);
		run(() -> panel.rejectPressed());
		assertEquals(0x3000, chart.getTimedVariableAt(3).getFlags() & 0x3000);
		select(0, 0);
		run(() -> panel.reviewedPressed());
		assertEquals(0x1000, chart.getTimedVariableAt(0).getFlags() & 0x3000);
		select(4, 4);
		run(() -> panel.approvedPressed());
		assertEquals(APPROVED, chart.getTimedVariableAt(4).getFlags() & 0x3000);
		// Undo removes the approval bits again, leaving 0 under the mask.
		run(() -> panel.undoPressed());
		assertEquals(0, chart.getTimedVariableAt(4).getFlags() & 0x3000);
	}

	@Test
	public void approvedSamplesAreNotChanged()
		throws Exception
	{
		open(1, 2, 3, 4);
		select(1, 1);
		run(() -> panel.approvedPressed());

		// an operation on approved samples only is refused with an error
		select(1, 1);
		// The refusal message shown in the error pane becomes the future's result.
		Future<String> f = answer(JOptionPane.OK_OPTION, null);
		run(() -> panel.rejectPressed());
		assertTrue(f.get(10, TimeUnit.SECONDS).contains("Approved value at"));
		assertEquals(APPROVED, chart.getTimedVariableAt(1).getFlags() & 0x3000);

		// an operation over a mix leaves the approved sample as it is
		select(0, 2);
		TimedVariable[] tvs = chart.getSelectedTimedVariables();
		// Setting 50 over rows 0 to 2 changes rows 0 and 2; approved row 1 stays at 2.
		new CorrectOp(tvs, chart, 50, -1).doOp();
		assertEquals(50.0, value(0), 1e-9);
		assertEquals(2.0, value(1), 1e-9);
		assertEquals(50.0, value(2), 1e-9);
		// An interpolation over only the approved sample changes nothing.
		new InterpolateOp(new TimedVariable[] { tvs[1] }, chart, -1).doOp();
		assertEquals(2.0, value(1), 1e-9);
	}

	@Test
	public void interpolationAnchorsOnKeptSamples()
		throws Exception
	{
		// Row 1 is rejected below, so the anchors are 0 at 0 h and 40 at 5 h, a rise of 8 per
		// hour. Rows 2, 3 and 4 therefore become 16, 24 and 32.
		open(0, 8, 100, 100, 100, 40);
		// the rejected sample at 1 h is no anchor: 2 h to 4 h lie between 0 h (0) and 5 h (40)
		select(1, 1);
		run(() -> panel.rejectPressed());
		select(2, 4);
		TimedVariable[] tvs = chart.getSelectedTimedVariables();
		InterpolateOp op = new InterpolateOp(tvs, chart, -1);
		op.doOp();
		assertEquals(16.0, value(2), 1e-9);
		assertEquals(32.0, value(4), 1e-9);
		// Undo on the same operation object restores the values it replaced.
		op.undo();
		assertEquals(100.0, value(2), 1e-9);

		// without a kept sample after it, a sample is left unchanged
		select(4, 5);
		new InterpolateOp(chart.getSelectedTimedVariables(), chart, -1).doOp();
		assertEquals(100.0, value(4), 1e-9);
		assertEquals(40.0, value(5), 1e-9);
	}

	@Test
	public void correctRechecksRateOfChangeOverItsPeriod()
		throws Exception
	{
		// 15-minute data, ROC period one hour: the sample at 1:00 is compared with the one at 0:00
		open("15min", H / 4, lim ->
		{
			lim.highRateOfChange = 5;
			lim.rateOfChangePeriod = 3600;
			lim.setRocLimitsEnabled(true);
		}, 0, 9, 9, 9, 3);
		select(4, 4);
		assertEquals(T0 + H, chart.getSelectedTimedVariables()[0].getTime().getTime());
		Future<String> f = answer(JOptionPane.OK_OPTION, "10");
		run(() -> panel.correctPressed());
		f.get(10, TimeUnit.SECONDS);
		// After the correction only 0x80 is set within 0x180, the flag the limit check sets for
		// too high a rise over the period.
		assertEquals(0x80, chart.getTimedVariableAt(4).getFlags() & 0x180);
	}

	@Test
	public void referencePointsSelectAndDelete()
		throws Exception
	{
		// A second series, to be added as the reference point.
		DataDescriptor ref = TestDb.makeDescriptor("hour", "ft");
		open(1, 2, 3);
		JTable refTable = (JTable)find(frame, c -> c instanceof JTable
			&& ((JTable)c).getModel() instanceof ReferencePointTableModel);
		ReferencePointTableModel model = (ReferencePointTableModel)refTable.getModel();

		// Delete with no reference row selected shows a message, which the answer task captures.
		Future<String> f = answer(JOptionPane.OK_OPTION, null);
		click("Delete");
		assertTrue(f.get(10, TimeUnit.SECONDS).contains("Select a reference"));

		// pick the reference series in the select dialog
		Future<Boolean> picked = answerer.submit(() ->
		{
			// Looks for a showing dialog whose table has a cell equal to the reference series'
			// name, then selects that row and clicks the dialog's Select button. The task gives
			// true when it finds one within about 10 s, otherwise false.
			for (int n = 0; n < 200; n++)
			{
				for (Window w : Window.getWindows())
				{
					JTable t = w instanceof JDialog && w.isShowing()
						? (JTable)find((JDialog)w, c -> c instanceof JTable) : null;
					for (int r = 0; t != null && r < t.getRowCount(); r++)
					{
						for (int c = 0; c < t.getColumnCount(); c++)
						{
							if (ref.getTsName().equals(String.valueOf(t.getValueAt(r, c))))
							{
								int row = r;
								SwingUtilities.invokeAndWait(() ->
								{
									t.setRowSelectionInterval(row, row);
									((AbstractButton)find((JDialog)w, k -> k instanceof AbstractButton
										&& "Select".equals(((AbstractButton)k).getText()))).doClick();
								});
								return true;
							}
						}
					}
				}
				Thread.sleep(50);
			}
			return false;
		});
		// The frame's Select opens the selection dialog; the task submitted above answers it.
		click("Select");
		assertTrue(picked.get(10, TimeUnit.SECONDS));
		assertEquals(1, model.getRowCount());
		assertEquals(ref.getDataId(), model.getDataDescriptorAt(0).getDataId());

		// With a reference row selected, Delete removes it without asking.
		run(() -> refTable.setRowSelectionInterval(0, 0));
		click("Delete");
		assertEquals(0, model.getRowCount());
	}

	@Test
	public void zoomPanAndCloseAskingBeforeDroppingChanges()
		throws Exception
	{
		open(1, 2, 3, 4, 5, 6, 7, 8, 9);
		XYPlot plot = chart.getTheChart().getXYPlot();
		double span = plot.getDomainAxis().getRange().getLength();
		click("Zoom In");
		double zoomed = plot.getDomainAxis().getRange().getLength();
		assertTrue(zoomed < span);
		double low = plot.getDomainAxis().getLowerBound();
		click("Right >>");
		assertTrue(plot.getDomainAxis().getLowerBound() > low);
		click("<< Left");
		// One second of tolerance allows the axis range to come back slightly off after panning
		// right and left.
		assertEquals(low, plot.getDomainAxis().getLowerBound(), 1000);
		click("Zoom Out");
		assertTrue(plot.getDomainAxis().getRange().getLength() > zoomed);

		select(0, 0);
		run(() -> panel.rejectPressed());
		// Cancel on the save prompt keeps the window open.
		Future<String> f = answer(JOptionPane.CANCEL_OPTION, null);
		click("Close");
		assertEquals("Save changes?", f.get(10, TimeUnit.SECONDS));
		assertTrue(frame.isDisplayable());
		// No closes the window without saving.
		f = answer(JOptionPane.NO_OPTION, null);
		click("Close");
		f.get(10, TimeUnit.SECONDS);
		// Gives the close time to finish before the frame is checked.
		Thread.sleep(300);
		assertFalse(frame.isDisplayable());
		assertNotNull(stored(false).sampleAt(0));
		// The rejection was never saved, so the stored sample keeps none of the bits under 0x3000.
		assertEquals(0, stored(false).sampleAt(0).getFlags() & 0x3000);
	}
}
