// Stand-in for decodes.routing.RoutingSpecThread: runs a routing spec, moving messages from its data source to its consumer (plain stand-in for the decoding engine).
package decodes.routing;

import java.io.File;
import java.util.Vector;

import decodes.consumer.DataConsumer;
import decodes.consumer.DataConsumerException;
import decodes.datasource.DataSourceException;
import decodes.datasource.DataSourceExec;
import decodes.datasource.RawMessage;
import decodes.db.PresentationGroup;
import decodes.db.RoutingSpec;
import decodes.decoder.DecodedMessage;

import ilex.util.Logger;

import lrgs.common.SearchCriteria;

/**
 * Runs a routing spec once: opens its data source (property "searchcrit" names the criteria
 * file; since/until from the spec) and consumer, hands each message as it is (its text as one
 * line) to the consumer, and returns when the source has no more messages or on shutdown.
 * No decoding is done.
 */
public class RoutingSpecThread extends Thread
{
	/** The routing spec. */
	protected RoutingSpec rs;
	/** The running data source. */
	protected DataSourceExec source = null;
	/** The consumer. */
	protected DataConsumer consumer = null;
	/** Presentation group, or null. */
	protected PresentationGroup presentationGroup = null;
	/** Whether sensor limits are applied. */
	protected boolean applySensorLimits = true;
	/** Whether redundant data is removed. */
	protected boolean removeRedundantData = false;
	/** Computation config file, or null. */
	protected String compConfigFile = null;
	/** Whether the spec's time range is checked. */
	protected boolean doRoutingSpecCheck = true;
	/** Whether the database is closed at the end. */
	protected boolean closeDbOnQuit = true;
	/** Set to end the run. */
	protected volatile boolean done = false;
	/** Status text. */
	protected String currentStatus = "Initializing";
	/** Time of the last message received (msec), 0 if none. */
	protected long lastRecvTime = 0L;
	/** Counters. */
	protected long numMsgsRun = 0L, numErrsRun = 0L, numMsgsToday = 0L, numErrsToday = 0L;
	private Vector<String> scriptNames = new Vector<String>();
	private String statusFile = null;
	private long lastNlCheck = 0L;

	/** @param rs the routing spec to run */
	public RoutingSpecThread(RoutingSpec rs)
	{
		this.rs = rs;
	}

	/** @param fn status file name, or null for none */
	public void setStatusFile(String fn) { statusFile = fn; }

	/** @param name a decoding script to run (others are skipped) */
	public void addScriptName(String name) { scriptNames.add(name); }

	/** Asks the run to end. */
	public void shutdown() { done = true; }

	/** Runs the spec; returns when the retrieval is complete. */
	public void run()
	{
		startupMsg();
		initStatus();
		currentStatus = "Running";
		try
		{
			SearchCriteria crit = null;
			String scPath = rs.properties.getProperty("searchcrit");
			if (scPath != null)
				crit = new SearchCriteria(new File(scPath));
			consumer = DataConsumer.makeConsumer(rs.consumerType);
			consumer.open(rs.consumerArg, rs.properties);
			if (rs.dataSource == null)
				throw new DataSourceException("No data source");
			source = DataSourceExec.makeExec(rs.dataSource);
			if (!done)
				source.init(rs.properties, rs.sinceTime, rs.untilTime, crit);
			while(!done)
			{
				loopStart();
				if (done)
					break;
				if (System.currentTimeMillis() - lastNlCheck > 60000L)
				{
					lastNlCheck = System.currentTimeMillis();
					checkNetworkLists();
				}
				RawMessage rm = source.getRawMessage();
				if (rm == null)
					break;
				lastRecvTime = System.currentTimeMillis();
				try
				{
					consumer.startMessage(new DecodedMessage(rm));
					consumer.println(new String(rm.getData()));
					consumer.endMessage();
					numMsgsRun++;
					numMsgsToday++;
				}
				catch(DataConsumerException ex)
				{
					Logger.instance().warning(rs.name + ": " + ex.getMessage());
					numErrsRun++;
					numErrsToday++;
				}
			}
			if (!currentStatus.startsWith("ERR"))
				currentStatus = "Complete";
		}
		catch(DataSourceException ex)
		{
			Logger.instance().failure(rs.name + ": " + ex.getMessage());
			currentStatus = "ERROR-Input";
			numErrsRun++;
			numErrsToday++;
		}
		catch(DataConsumerException ex)
		{
			Logger.instance().failure(rs.name + ": " + ex.getMessage());
			currentStatus = "ERROR-OutputInit";
			numErrsRun++;
			numErrsToday++;
		}
		catch(Exception ex)
		{
			Logger.instance().failure(rs.name + ": " + ex);
			currentStatus = "ERROR-Input";
			numErrsRun++;
			numErrsToday++;
		}
		writeStatus();
		quit();
	}

	/** Closes the data source and consumer. */
	public void closeResources()
	{
		if (source != null)
			source.close();
		if (consumer != null)
			consumer.close();
		consumer = null;
	}

	/** Called when the run starts; sets up the counters. */
	protected void initStatus() { }

	/** Called at the end of the run to save status. */
	protected void writeStatus() { }

	/** Called at the start of each pass of the message loop. */
	protected void loopStart() { }

	/** Called when the run ends. */
	protected void quit() { closeResources(); }

	/** Called when the run starts. */
	protected void startupMsg() { }

	/** @return true if network lists were reloaded (called once a minute) */
	protected boolean checkNetworkLists() { return false; }
}
