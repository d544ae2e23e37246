// Stand-in for ilex.util.ProcWaiterThread: starts an external command in the background and logs its exit.
package ilex.util;

import java.io.IOException;

/** Runs an external command without waiting for it. */
public class ProcWaiterThread extends Thread
{
	private Process proc;

	private ProcWaiterThread(Process proc, String name)
	{
		super(name);
		this.proc = proc;
		setDaemon(true);
	}

	/** Waits for the process and logs its exit status. */
	public void run()
	{
		try
		{
			int rc = proc.waitFor();
			Logger.instance().debug1("Command '" + getName() + "' exited with status " + rc);
		}
		catch (InterruptedException ex) {}
	}

	/**
	 * Starts a command (split at blanks), its output discarded.
	 * @param cmd the command line
	 * @param name a name for the log
	 * @throws IOException if the command cannot be started
	 */
	public static void runBackground(String cmd, String name)
		throws IOException
	{
		ProcessBuilder pb = new ProcessBuilder(cmd.trim().split("\\s+"));
		pb.redirectErrorStream(true);
		pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		new ProcWaiterThread(pb.start(), name).start();
	}
}
