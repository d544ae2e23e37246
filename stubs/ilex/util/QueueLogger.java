// Stand-in for ilex.util.QueueLogger: logger that keeps the latest lines in memory with absolute indexes.
package ilex.util;

import java.util.ArrayList;

/**
 * Keeps the last 1000 log lines. Each line has an absolute index that
 * increases by one per line, starting at 0.
 */
public class QueueLogger extends Logger
{
	private static final int MAX_MSGS = 1000;
	private ArrayList<String> msgs = new ArrayList<String>();
	private int startIdx = 0;

	/** @param procName the process name */
	public QueueLogger(String procName)
	{
		super(procName);
	}

	@Override
	public void doLog(int priority, String text)
	{
		addToQueue(standardMessage(priority, text));
	}

	/** Adds a ready-made line to the queue, dropping the oldest when full. */
	public synchronized void addToQueue(String line)
	{
		msgs.add(line);
		if (msgs.size() > MAX_MSGS)
		{
			msgs.remove(0);
			startIdx++;
		}
	}

	/** @return the index of the oldest line held. */
	public synchronized int getStartIdx()
	{
		return startIdx;
	}

	/** @return the index the next line will get. */
	public synchronized int getNextIdx()
	{
		return startIdx + msgs.size();
	}

	/**
	 * @param idx absolute index
	 * @return the line, or null when idx is the next index (nothing new)
	 * @throws IndexRangeException if the line is no longer or not yet held
	 */
	public synchronized String getMsg(int idx)
		throws IndexRangeException
	{
		int next = startIdx + msgs.size();
		if (idx == next)
			return null;
		if (idx < startIdx || idx > next)
			throw new IndexRangeException("Index " + idx + " not in "
				+ startIdx + ".." + next);
		return msgs.get(idx - startIdx);
	}
}
