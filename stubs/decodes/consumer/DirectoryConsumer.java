// Stand-in for decodes.consumer.DirectoryConsumer: writes each message to its own file in a directory.
package decodes.consumer;

import java.io.File;
import java.util.Properties;

import decodes.decoder.DecodedMessage;

/**
 * Writes each message to a new file in the directory given as argument. The name comes from
 * the "filename" property (a template, see DataConsumer.expandName; default
 * "$TRANSPORTID-$DATE(yyyyMMddHHmmss)"); ".1", ".2", ... is added when the name is taken.
 * The after-file command runs for each file.
 */
public class DirectoryConsumer extends FileConsumer
{
	private File dir;

	@Override
	public void open(String consumerArg, Properties props)
		throws DataConsumerException
	{
		this.props = props;
		if (consumerArg == null || consumerArg.trim().length() == 0)
			throw new DataConsumerException("No output directory");
		dir = new File(expandName(consumerArg.trim(), props, null));
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new DataConsumerException("Cannot make directory '" + dir.getPath() + "'");
	}

	@Override
	public void startMessage(DecodedMessage msg)
		throws DataConsumerException
	{
		String tmpl = props.getProperty("filename");
		if (tmpl == null || tmpl.trim().length() == 0)
			tmpl = "$TRANSPORTID-$DATE(yyyyMMddHHmmss)";
		String name = expandName(tmpl.trim(), props, msg.getRawMessage().getTransportId());
		File f = new File(dir, name);
		for(int i = 1; f.exists(); i++)
			f = new File(dir, name + "." + i);
		openFile(f);
		super.startMessage(msg);
	}

	@Override
	public void endMessage()
	{
		super.endMessage();
		closeFile();
	}

	@Override
	public String getActiveOutput()
	{
		return dir == null ? "(none)" : dir.getPath();
	}
}
