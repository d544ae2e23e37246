// Stand-in for decodes.consumer.PipeConsumer: writes messages to the standard input of a command.
package decodes.consumer;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import ilex.util.Logger;

/**
 * Starts the argument as a shell command and writes the messages to its standard input
 * (to this program's standard output when the argument is empty).
 */
public class PipeConsumer extends FileConsumer
{
	private Process proc = null;
	private String cmd;

	@Override
	public void open(String consumerArg, Properties props)
		throws DataConsumerException
	{
		this.props = props;
		cmd = consumerArg == null ? "" : consumerArg.trim();
		if (cmd.length() == 0)
		{
			os = System.out;
			return;
		}
		try
		{
			proc = startShell(expandName(cmd, props, null));
			os = proc.getOutputStream();
		}
		catch(IOException ex)
		{
			throw new DataConsumerException("Cannot start '" + cmd + "': " + ex);
		}
	}

	@Override
	public void close()
	{
		if (proc == null)
		{
			if (os != null)
				System.out.flush();
			os = null;
			return;
		}
		try
		{
			os.close();
			if (!proc.waitFor(60, TimeUnit.SECONDS))
				proc.destroy();
		}
		catch(Exception ex)
		{
			Logger.instance().warning("PipeConsumer: " + ex);
		}
		os = null;
		proc = null;
	}

	@Override
	public String getActiveOutput()
	{
		return "pipe:" + cmd;
	}
}
