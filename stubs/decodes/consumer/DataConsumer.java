// Stand-in for decodes.consumer.DataConsumer: where a routing run puts its messages.
package decodes.consumer;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import decodes.db.Database;
import decodes.db.DbEnum;
import decodes.db.EnumValue;
import decodes.decoder.DecodedMessage;

import ilex.util.EnvExpander;
import ilex.util.Logger;

/**
 * A consumer receives each message as startMessage, println lines, endMessage.
 */
public abstract class DataConsumer
{
	/**
	 * Opens the consumer.
	 * @param consumerArg the argument (file name, directory, command, ...)
	 * @param props routing spec properties
	 */
	public abstract void open(String consumerArg, Properties props)
		throws DataConsumerException;

	/** Closes the consumer. */
	public abstract void close();

	/**
	 * Starts a message.
	 * @param msg the message
	 */
	public abstract void startMessage(DecodedMessage msg)
		throws DataConsumerException;

	/** @param line a line of the current message */
	public abstract void println(String line);

	/** Ends the current message. */
	public abstract void endMessage();

	/** @return a description of the current output */
	public abstract String getActiveOutput();

	/** @return the current output stream, or null */
	public abstract OutputStream getOutputStream();

	/**
	 * Makes a consumer: "file", "directory", "pipe", else a value of the DataConsumer enum
	 * or a class name.
	 * @param type the consumer type
	 * @return a new consumer
	 */
	public static DataConsumer makeConsumer(String type)
		throws DataConsumerException
	{
		if (type == null || type.equalsIgnoreCase("file"))
			return new FileConsumer();
		if (type.equalsIgnoreCase("directory"))
			return new DirectoryConsumer();
		if (type.equalsIgnoreCase("pipe"))
			return new PipeConsumer();
		DbEnum en = Database.getDb().getDbEnum("DataConsumer");
		EnumValue ev = en == null ? null : en.findEnumValue(type);
		String cls = ev != null && ev.execClassName != null ? ev.execClassName : type;
		try
		{
			return (DataConsumer)Class.forName(cls).getDeclaredConstructor().newInstance();
		}
		catch(Exception ex)
		{
			throw new DataConsumerException("Cannot make consumer '" + type + "': " + ex);
		}
	}

	private static final Pattern datePat = Pattern.compile("\\$DATE\\(([^)]*)\\)");

	/**
	 * Expands a file name template: $DATE(format) is the current UTC time, $TRANSPORTID the
	 * message's transport id, other $NAMEs come from the properties, system properties or
	 * environment.
	 * @param template the template
	 * @param props properties
	 * @param transportId transport id, or null
	 * @return the expanded name
	 */
	protected static String expandName(String template, Properties props, String transportId)
	{
		Matcher m = datePat.matcher(template);
		StringBuffer sb = new StringBuffer();
		Date now = new Date();
		while(m.find())
		{
			SimpleDateFormat sdf = new SimpleDateFormat(m.group(1));
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			m.appendReplacement(sb, Matcher.quoteReplacement(sdf.format(now)));
		}
		m.appendTail(sb);
		Properties p = new Properties();
		if (props != null)
			for(String n : props.stringPropertyNames())
				p.setProperty(n, props.getProperty(n));
		if (transportId != null)
			p.setProperty("TRANSPORTID", transportId);
		return EnvExpander.expand(sb.toString(), p);
	}

	/**
	 * Runs the routing spec's "cmdAfterFile" command, if set, for a finished file; "$FILENAME"
	 * in the command is replaced by the file path, other $NAMEs are expanded. Waits up to 60 seconds.
	 * @param props routing spec properties
	 * @param f the finished file
	 */
	protected static void runCmdAfterFile(Properties props, File f)
	{
		String cmd = props == null ? null : props.getProperty("cmdAfterFile");
		if (cmd == null || cmd.trim().length() == 0)
			return;
		cmd = EnvExpander.expand(cmd.replace("$FILENAME", f.getPath()), props);
		try
		{
			Process p = startShell(cmd);
			p.getOutputStream().close();
			if (!p.waitFor(60, TimeUnit.SECONDS))
				Logger.instance().warning("Command '" + cmd + "' still running after 60 seconds");
			else
				Logger.instance().info("Command '" + cmd + "' exited with " + p.exitValue());
		}
		catch(Exception ex)
		{
			Logger.instance().warning("Cannot run command '" + cmd + "': " + ex);
		}
	}

	/**
	 * @param cmd a shell command line
	 * @return the started process (output goes to this process's output)
	 */
	protected static Process startShell(String cmd)
		throws java.io.IOException
	{
		boolean win = System.getProperty("os.name", "").toLowerCase().startsWith("win");
		ProcessBuilder pb = win ? new ProcessBuilder("cmd", "/c", cmd)
			: new ProcessBuilder("sh", "-c", cmd);
		pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		return pb.start();
	}
}
