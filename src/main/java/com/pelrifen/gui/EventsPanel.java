package com.pelrifen.gui;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A scrolling list of event lines (e.g. the scheduler's log messages). The newest line is at
 * the bottom and kept in view; the oldest lines are dropped past MAX_LINES.
 */
public class EventsPanel extends JPanel
{
	/** Most lines kept. */
	public static final int MAX_LINES = 1000;

	private DefaultListModel<String> lines = new DefaultListModel<String>();
	private JList<String> list = new JList<String>(lines);

	/** Builds an empty panel. */
	public EventsPanel()
	{
		super(new BorderLayout());
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	/**
	 * Adds a line at the bottom. May be called from any thread; the list is changed on the
	 * event thread.
	 * @param line the text
	 */
	public void addLine(final String line)
	{
		// Swing models must be changed on the event thread. Queuing the whole add, trim and scroll
		// keeps lines in call order.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				lines.addElement(line);
				while (lines.size() > MAX_LINES)
					lines.remove(0);
				// At least one line was just added, so the index is never -1.
				list.ensureIndexIsVisible(lines.size() - 1);
			}
		});
	}
}
