// Stand-in for ilex.util.FileLogger: logger that appends lines to a file, moving it to <file>.old when too long.
package ilex.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/** Appends log lines to a file. */
public class FileLogger extends Logger
{
	private File file;
	private int maxLength;
	private PrintStream out;

	/**
	 * Opens the file for appending, with a 10 MB length limit.
	 * @param procName the process name
	 * @param filename the log file
	 * @throws FileNotFoundException if the file cannot be opened
	 */
	public FileLogger(String procName, String filename)
		throws FileNotFoundException
	{
		this(procName, filename, 10000000);
	}

	/**
	 * Opens the file for appending.
	 * @param procName the process name
	 * @param filename the log file
	 * @param maxLength length in bytes after which the file is moved to .old
	 * @throws FileNotFoundException if the file cannot be opened
	 */
	public FileLogger(String procName, String filename, int maxLength)
		throws FileNotFoundException
	{
		super(procName);
		this.file = new File(filename);
		this.maxLength = maxLength;
		out = new PrintStream(new FileOutputStream(file, true), true);
	}

	@Override
	public synchronized void doLog(int priority, String text)
	{
		out.println(standardMessage(priority, text));
		if (maxLength > 0 && file.length() > maxLength)
		{
			out.close();
			File old = new File(file.getPath() + ".old");
			old.delete();
			file.renameTo(old);
			try { out = new PrintStream(new FileOutputStream(file, true), true); }
			catch(FileNotFoundException ex)
			{
				out = System.err;
			}
		}
	}
}
