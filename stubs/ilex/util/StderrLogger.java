// Stand-in for ilex.util.StderrLogger: logger that prints each line to standard error.
package ilex.util;

/** Writes log lines to System.err. */
public class StderrLogger extends Logger
{
	/** @param procName the process name */
	public StderrLogger(String procName)
	{
		super(procName);
	}

	@Override
	public void doLog(int priority, String text)
	{
		System.err.println(standardMessage(priority, text));
	}
}
