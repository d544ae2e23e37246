package com.pelrifen.analysis.logagg;

import decodes.tsdb.TimeSeriesDb;
import decodes.util.DecodesSettings;

import ilex.util.IndexRangeException;
import ilex.util.LoadResourceBundle;
import ilex.util.Logger;
import ilex.util.QueueLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

/**
 * Window of the log viewer: shows the lines that a LogAggregator merges from
 * the configured log files, each tagged with its program, as they arrive.
 */
public class LogViewerFrame extends JFrame
{
	/**
	 * Receives the lines merged by the aggregator. The frame reads them back by index.
	 */
	private QueueLogger queueLogger = new QueueLogger("LogViewer");
	LogAggregator aggregator;
	private TimeSeriesDb db = null;
	private ResourceBundle labels;
	DefaultListModel<String> lineModel = new DefaultListModel<String>();
	private JList<String> lineList = new JList<String>(lineModel);
	private JButton pauseButton;
	private Timer displayTimer;
	private int nextIdx;

	/**
	 * Builds the window and the aggregator; nothing is read until start().
	 * @param cfgFile the log aggregator config file, or null for the default log files.
	 * @throws IOException if the aggregator cannot be made.
	 */
	public LogViewerFrame(String cfgFile)
		throws IOException
	{
		aggregator = new LogAggregator(cfgFile, queueLogger);
		labels = LoadResourceBundle.getLabelDescriptions(
			"com/pelrifen/resources/logviewer", DecodesSettings.instance().language);
		setTitle(labels.getString("LogViewer.logViewertitle"));

		lineList.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		pauseButton = new JButton(labels.getString("LogViewerFrame.pauseButton"));
		pauseButton.addActionListener(e -> pauseButtonPressed());
		JButton quitButton = new JButton(labels.getString("LogViewerFrame.quitButton"));
		quitButton.addActionListener(e -> quitButtonPressed());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(pauseButton);
		buttonPanel.add(quitButton);
		getContentPane().add(new JScrollPane(lineList), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setSize(900, 500);

		// Closing the window goes through quitButtonPressed, so the aggregator and database are
		// shut down first.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				quitButtonPressed();
			}
		});
		// Start at the oldest line still held in the queue.
		nextIdx = queueLogger.getStartIdx();
		// A Swing Timer fires on the event thread, so lineModel is only changed there. It checks
		// for new lines every 500 ms.
		displayTimer = new Timer(500, e -> showNewLines());
	}

	/**
	 * Sets the database connection to close on quit.
	 * @param db the open database
	 */
	public void setDb(TimeSeriesDb db)
	{
		this.db = db;
	}

	/** Starts reading the log files and showing their lines. */
	public void start()
	{
		aggregator.start();
		displayTimer.start();
	}

	/** Appends the lines queued since the last call to the list. */
	void showNewLines()
	{
		String line;
		try
		{
			// getMsg returns null once nextIdx has passed the newest line.
			while((line = queueLogger.getMsg(nextIdx)) != null)
			{
				lineModel.addElement(line);
				nextIdx++;
			}
		}
		catch(IndexRangeException ex)
		{
			// Lines dropped from the queue are skipped.
			nextIdx = queueLogger.getStartIdx();
		}
		// Scroll to the newest line. The guard avoids asking for index -1 on an empty list.
		if (lineModel.size() > 0)
			lineList.ensureIndexIsVisible(lineModel.size() - 1);
	}

	/** Pauses or resumes reading the log files. */
	void pauseButtonPressed()
	{
		aggregator.togglePause();
		pauseButton.setText(labels.getString(aggregator.isPaused()
			? "LogViewerFrame.resumeButton" : "LogViewerFrame.pauseButton"));
	}

	/**
	 * Stops the aggregator, closes the database if one was set, and exits.
	 * Works whether or not start() ran.
	 */
	public void quitButtonPressed()
	{
		Logger.instance().info("LogViewer exiting.");
		displayTimer.stop();
		aggregator.shutdown();
		if (db != null)
			db.closeConnection();
		dispose();
		// Ends the whole JVM, not just this window.
		System.exit(0);
	}
}
