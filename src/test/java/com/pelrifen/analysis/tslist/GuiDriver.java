package com.pelrifen.analysis.tslist;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Test helper for the Swing screens: runs code on the event thread, answers the modal dialogs
 * they raise (recording each message), finds buttons and tables, reads private fields.
 */
public class GuiDriver
{
	/** Messages of the option-pane dialogs shown, in order. */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	/** Answers for the next option panes: an Integer option, or a String typed into an input dialog. */
	public static final ConcurrentLinkedDeque<Object> answers = new ConcurrentLinkedDeque<Object>();
	/** Handles other modal dialogs (called on the event thread); null to leave them open. */
	public static volatile Consumer<JDialog> dialogHandler = null;

	/**
	 * Weak keys let disposed dialogs be collected, and add() is false for a dialog already seen,
	 * so each dialog is answered once, on the first poll that finds it showing.
	 */
	private static final Set<Window> seen = Collections.newSetFromMap(new WeakHashMap<Window, Boolean>());
	private static Thread watcher = null;

	/** Starts the thread that answers modal dialogs (once). */
	public static synchronized void start()
	{
		if (watcher != null)
			return;
		// Polls from its own thread because a modal dialog blocks the code that opened it. Answers
		// are posted back with invokeLater, and the dialog's own event loop runs them.
		watcher = new Thread(() -> {
			while (true)
			{
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && seen.add(w))
						answer((JDialog)w);
				try { Thread.sleep(50); } catch (InterruptedException ex) { return; }
			}
		});
		// Daemon, so a watcher that is never stopped does not keep the JVM alive.
		watcher.setDaemon(true);
		watcher.start();
	}

	/** Stops the thread, so other tests' dialogs are left alone. */
	public static synchronized void stop()
	{
		// The interrupt ends the loop at its next sleep; an interrupt during a scan takes effect
		// when the scan finishes.
		if (watcher != null)
			watcher.interrupt();
		watcher = null;
		dialogHandler = null;
	}

	private static void answer(JDialog dlg)
	{
		// A dialog without an option pane goes to dialogHandler. It is read once into h, so a
		// concurrent stop() cannot null it between the check and the call.
		JOptionPane op = find(dlg, JOptionPane.class, null);
		if (op == null)
		{
			Consumer<JDialog> h = dialogHandler;
			if (h != null)
				SwingUtilities.invokeLater(() -> h.accept(dlg));
			return;
		}
		// The message is recorded before the answer is posted, so it is in the list by the time
		// the dialog closes.
		messages.add(String.valueOf(op.getMessage()));
		// An empty queue gives null, which answers with YES_OPTION.
		Object a = answers.poll();
		SwingUtilities.invokeLater(() -> {
			// A String answer fills the input dialog's value and confirms with OK; any other
			// answer is used as the chosen option.
			if (a instanceof String)
			{
				op.setInputValue(a);
				op.setValue(JOptionPane.OK_OPTION);
			}
			else
				op.setValue(a == null ? Integer.valueOf(JOptionPane.YES_OPTION) : a);
		});
	}

	/** Runs r on the event thread and waits (modal dialogs it opens are answered meanwhile). */
	public static void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/** @return the result of c, computed on the event thread */
	public static <T> T edt(Callable<T> c) throws Exception
	{
		// One-element arrays carry the result and exception out of the lambda. Exceptions from c,
		// unchecked ones included, are rethrown here on the calling thread.
		Object[] res = new Object[1];
		Exception[] err = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try { res[0] = c.call(); } catch (Exception ex) { err[0] = ex; }
		});
		if (err[0] != null)
			throw err[0];
		@SuppressWarnings("unchecked")
		T t = (T)res[0];
		return t;
	}

	/** @return the first component of the class under root whose text (buttons) equals text, or null */
	public static <T extends Component> T find(Component root, Class<T> cls, String text)
	{
		// With text null, any component of cls matches. Otherwise only an AbstractButton whose
		// text is exactly text matches. The search is depth-first with root checked first.
		if (cls.isInstance(root) && (text == null || (root instanceof AbstractButton
			&& text.equals(((AbstractButton)root).getText()))))
			return cls.cast(root);
		if (root instanceof Container)
			for (Component c : ((Container)root).getComponents())
			{
				T t = find(c, cls, text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Clicks the button labelled text under root, on the event thread. */
	public static void click(Component root, String text) throws Exception
	{
		AbstractButton b = find(root, AbstractButton.class, text);
		if (b == null)
			throw new IllegalArgumentException("no button " + text);
		edt(() -> b.doClick(0));
	}

	/** Selects the row of the first table under root whose column 0 shows value. */
	public static void selectRow(Component root, String value) throws Exception
	{
		// Cells are compared through String.valueOf, so numeric ids match their text.
		JTable t = find(root, JTable.class, null);
		edt(() -> {
			for (int r = 0; r < t.getRowCount(); r++)
				if (value.equals(String.valueOf(t.getValueAt(r, 0))))
				{
					t.setRowSelectionInterval(r, r);
					return;
				}
			// Thrown on the event thread, so invokeAndWait hands it to the caller wrapped in an
			// InvocationTargetException.
			throw new IllegalArgumentException("no row " + value);
		});
	}

	/** @return the value of a (private) field of obj */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object obj, String name) throws Exception
	{
		// getDeclaredField searches only the runtime class of obj, not its superclasses.
		Field f = obj.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T)f.get(obj);
	}
}
