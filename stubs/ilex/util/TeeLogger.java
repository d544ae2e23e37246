// Stand-in for ilex.util.TeeLogger: logger that passes every message to two other loggers.
package ilex.util;

/** Sends each message to two loggers. */
public class TeeLogger extends Logger
{
	private Logger a, b;

	/**
	 * @param procName the process name
	 * @param a first logger
	 * @param b second logger
	 */
	public TeeLogger(String procName, Logger a, Logger b)
	{
		super(procName);
		this.a = a;
		this.b = b;
	}

	@Override
	public void doLog(int priority, String text)
	{
		a.log(priority, text);
		b.log(priority, text);
	}
}
