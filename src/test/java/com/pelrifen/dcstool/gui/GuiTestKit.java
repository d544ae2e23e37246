package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.dcstool.TempHome;
import com.pelrifen.dcstool.exec.RunList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper for the toolkit windows: a temporary DCSTOOL_HOME (the previous one is put back
 * by {@link #close}) and a thread that answers the modal dialogs the windows open, recording
 * each message.
 */
public class GuiTestKit
{
	/** The temporary home. */
	public File home;
	/** Messages of the option panes answered, in order. */
	public final ArrayList<String> messages = new ArrayList<String>();
	/** Answers for the next option panes (default YES/OK) or files for the next file choosers. */
	public final LinkedList<Object> answers = new LinkedList<Object>();
	/**
	 * The property is read when the kit is built, before the temporary home is made, so close can
	 * put it back.
	 */
	private final String oldHome = System.getProperty("DCSTOOL_HOME");
	private volatile boolean running = true;

	/** Makes the home (with a procs folder) and starts answering dialogs. */
	public GuiTestKit()
		throws Exception
	{
		home = TempHome.make();
		// An empty runlist file, so every test starts with no process enabled.
		new File(home, "runlist").createNewFile();
		resetRunList();
		Thread t = new Thread("dialog answerer")
		{
			public void run()
			{
				while (running)
				{
					// Every 100 ms, each showing dialog is looked at.
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing())
							answer((JDialog)w);
					try { sleep(100L); }
					catch (InterruptedException ex) {}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private void answer(final JDialog dlg)
	{
		final JOptionPane pane = find(dlg, JOptionPane.class);
		final JFileChooser fc = find(dlg, JFileChooser.class);
		// Dialogs that are neither an option pane nor a file chooser are left alone.
		if (pane == null && fc == null)
			return;
		final Object a;
		// answers and messages are shared with the test thread. allMessages locks the same object.
		synchronized (this)
		{
			a = answers.isEmpty() ? null : answers.removeFirst();
			if (pane != null)
				messages.add(String.valueOf(pane.getMessage()));
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// With no queued answer, an option pane gets YES and a file chooser gets a null
				// file.
				if (pane != null)
					pane.setValue(a == null ? Integer.valueOf(JOptionPane.YES_OPTION) : a);
				else
				{
					fc.setSelectedFile((File)a);
					fc.approveSelection();
				}
			}
		});
		// The pause gives the dialog time to close, so a dialog still showing is not answered
		// twice and does not take a second answer.
		try { Thread.sleep(300L); }
		catch (InterruptedException ex) {}
	}

	/** @return the first component of a class inside c, or null */
	public static <T> T find(Container c, Class<T> cls)
	{
		// Depth-first search, so the first match in component order wins.
		for (Component k : c.getComponents())
		{
			if (cls.isInstance(k))
				return cls.cast(k);
			if (k instanceof Container)
			{
				T t = find((Container)k, cls);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** @return the value of a private field */
	public static Object field(Object o, String name)
		throws Exception
	{
		// Only fields declared on the object's own class are found, not those of its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Runs r on the event thread and waits (dialogs it opens are answered meanwhile). */
	public static void onEdt(Runnable r)
		throws Exception
	{
		// A modal dialog keeps pumping events, so the answerer's invokeLater runs while this call
		// waits.
		SwingUtilities.invokeAndWait(r);
	}

	/** @return all recorded messages joined */
	public synchronized String allMessages()
	{
		// Runs of whitespace become single spaces, so messages spread over several lines still
		// match contains().
		return String.join(" ", messages).replaceAll("\\s+", " ");
	}

	/** Stops answering and puts the previous home back. */
	public void close()
		throws Exception
	{
		running = false;
		// If no home was set before, the property keeps pointing at the temporary home.
		if (oldHome != null)
		{
			System.setProperty("DCSTOOL_HOME", oldHome);
			DcsToolConfig.instance().clear();
			DcsToolConfig.instance().load();
		}
		// The singleton is cleared so the next test does not keep this home's run list.
		resetRunList();
	}

	private static void resetRunList()
		throws Exception
	{
		Field f = RunList.class.getDeclaredField("_instance");
		f.setAccessible(true);
		f.set(null, null);
	}
}
