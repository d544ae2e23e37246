// Stand-in for decodes.consumer.FileConsumer: writes all messages to one file.
package decodes.consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import decodes.decoder.DecodedMessage;

import ilex.util.Logger;

/**
 * Writes messages to a file named by the argument (a template, see DataConsumer.expandName).
 * Properties: ConsumerBefore / ConsumerAfter (text written around each message), cmdAfterFile
 * (run when the file is closed).
 */
public class FileConsumer extends DataConsumer
{
	/** Whether an existing file is overwritten (true) or appended to (false). */
	public static boolean defaultFileOverwrite = true;

	/** Routing spec properties. */
	protected Properties props;
	/** The open file, or null. */
	protected File file = null;
	/** The open stream, or null. */
	protected OutputStream os = null;

	@Override
	public void open(String consumerArg, Properties props)
		throws DataConsumerException
	{
		this.props = props;
		if (consumerArg == null || consumerArg.trim().length() == 0)
			throw new DataConsumerException("No output file name");
		openFile(new File(expandName(consumerArg.trim(), props, null)));
	}

	/**
	 * Opens a file (creating its directory).
	 * @param f the file
	 */
	protected void openFile(File f)
		throws DataConsumerException
	{
		try
		{
			File dir = f.getAbsoluteFile().getParentFile();
			if (dir != null)
				dir.mkdirs();
			os = new FileOutputStream(f, !defaultFileOverwrite);
			file = f;
			Logger.instance().debug1("FileConsumer: opened '" + f.getPath() + "'");
		}
		catch(IOException ex)
		{
			throw new DataConsumerException("Cannot open '" + f.getPath() + "': " + ex);
		}
	}

	/** Closes the open file, then runs the after-file command. */
	protected void closeFile()
	{
		if (os == null)
			return;
		try { os.close(); }
		catch(IOException ex)
		{
			Logger.instance().warning("Error closing '" + file.getPath() + "': " + ex);
		}
		os = null;
		runCmdAfterFile(props, file);
	}

	@Override
	public void close()
	{
		closeFile();
	}

	/** @param s text to write to the open file */
	protected void write(String s)
	{
		if (os == null || s == null)
			return;
		try { os.write(s.getBytes()); }
		catch(IOException ex)
		{
			Logger.instance().warning("Error writing '" + getActiveOutput() + "': " + ex);
		}
	}

	@Override
	public void startMessage(DecodedMessage msg)
		throws DataConsumerException
	{
		if (os == null)
			throw new DataConsumerException("Consumer not open");
		write(props.getProperty("ConsumerBefore"));
	}

	@Override
	public void println(String line)
	{
		write(line + "\n");
	}

	@Override
	public void endMessage()
	{
		write(props.getProperty("ConsumerAfter"));
		try
		{
			if (os != null)
				os.flush();
		}
		catch(IOException ex) {}
	}

	@Override
	public String getActiveOutput()
	{
		return file == null ? "(none)" : file.getPath();
	}

	@Override
	public OutputStream getOutputStream()
	{
		return os;
	}
}
