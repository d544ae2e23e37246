package com.pelrifen.analysis.tsdb;

import com.pelrifen.dcstool.exec.DtkL;
import com.pelrifen.li.Sn;

import decodes.consumer.DataConsumer;
import decodes.consumer.DataConsumerException;
import decodes.datasource.RawMessage;
import decodes.datasource.UnknownPlatformException;
import decodes.db.DataType;
import decodes.db.Database;
import decodes.db.EngineeringUnit;
import decodes.db.Platform;
import decodes.db.PresentationGroup;
import decodes.db.Site;
import decodes.decoder.DecodedMessage;
import decodes.decoder.Sensor;
import decodes.decoder.TimeSeries;
import decodes.tsdb.BadTimeSeriesException;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbCompConfig;
import decodes.tsdb.DbIoException;
import decodes.util.DecodesSettings;

import ilex.util.Logger;
import ilex.util.PropertiesUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
* Tsdb Consumer for the TempestDcst Analysis application. Writes the decoded
* time series of each message to the time-series database.
*/
public class TsdbConsumer extends DataConsumer {
	/** The log message module tag = "TsdbConsumer" */
	private String module = "TsdbConsumer";

	/** Object helps with TSDB connections. */
	private TsdbAppHelper tsdbAppHelper = null;

	/** If true, this consumer will auto create missing time series. */
	private boolean autoCreateTs = true;

	/** Presentation group for time-series database. */
	private PresentationGroup tsdbPresGrp = null;

	/** TSDB data source record for the current raw message's data source. */
	private TsdbDataSource currentDataSource = null;

	/** The List of TSDB records that are excluded from Auto Create * */
	private ArrayList<AutoCreateExclude> aceList = null;

	private String dataTypeStandard = "SHEF-PE";

	/**
	 * For test and debugging: set to true if you don't want the normal close
	 * behavior.
	 */
	public static boolean kludgeToLeaveConnOpen = false;

	/**
	 * Called by DataConsumer base class.
	 *
	 * @param consumerArg
	 * @param props
	 */
	@Override
	public void open(String consumerArg, Properties props)
		throws DataConsumerException {

    // A negative result or a missing TSDB entitlement stops the whole process here, before any
    // configuration is read or any connection is opened.
    int ln = DtkL.check();
    if (ln < 0 || !Sn.tsdbOK())
    {
	    Logger.instance().failure("Your Software License "
	    	+ (ln == -3 ? "cannot be read" : 
		       ln == -1 ? "has expired" : 
			   ln == -2 ? "is invalid for this machine" :
			   "does not include the Tempest Analysis System")
			+ ". Please contact Example Systems, LLC (www.vendor.example)");
	    // The pause keeps the failure message visible for a moment before the JVM exits.
	    try { Thread.sleep(5000L); } catch(InterruptedException ex) {}
	    System.exit(0);

    }

	String appName = "decodes";
	String x = PropertiesUtil.getIgnoreCase(props, "appName");
		if (x != null && x.trim().length() > 0)
			appName = x.trim();


		x = PropertiesUtil.getIgnoreCase(props, "tsdbConfig");
		// This default path is used only when the tsdbConfig property is missing or blank. A
		// non-blank value is used as given, without trimming.
		String cfgName = "$DECODES_INSTALL_DIR/tsdb.conf";
		if (x != null && x.trim().length() > 0)
			cfgName = x;

		// The helper must exist before the try block because every failure path below calls
		// closeDb on it.
		tsdbAppHelper = new TsdbAppHelper(this, appName);
		try {
			tsdbAppHelper.initConfig(cfgName);
			tsdbAppHelper.createDatabase();

			// Init DbCompConfig, get data type standard for this computer.
			DbCompConfig.instance();
			// A null preference keeps the default "SHEF-PE" standard.
			String dtp = DecodesSettings.instance().dataTypeStdPreference;
			if (dtp != null)
				dataTypeStandard = dtp;
		}
		catch (IOException ex) {
			String msg = "Cannot init TSDB config '" + cfgName + "': " + ex;
			Logger.instance().failure(msg);
			tsdbAppHelper.closeDb();
			throw new DataConsumerException(msg);
		}
		catch (Exception ex) {
			String msg = "Cannot create TSDB object: " + ex;
			Logger.instance().failure(msg);
			tsdbAppHelper.closeDb();
			throw new DataConsumerException(msg);
		}

		// If the connection attempt fails, opening is aborted with an exception, so the consumer
		// never continues without a connection.
		if (!tsdbAppHelper.tryConnect()) {
			String msg = "Cannot connect to TSDB.";
			Logger.instance().failure(msg);
			tsdbAppHelper.closeDb();
			throw new DataConsumerException(msg);
		}

		x = PropertiesUtil.getIgnoreCase(props, "revisionLevel");
		// A blank or absent revisionLevel leaves the database's own setting unchanged. A
		// non-integer value closes the database and fails the open.
		if (x != null && x.trim().length() > 0)
			try {
				tsdbAppHelper.getTsdb().setRevisionLevel(
					Integer.parseInt(x.trim()));
			}
			catch (NumberFormatException ex) {
				tsdbAppHelper.closeDb();
				throw new DataConsumerException("Invalid revisionLevel property "
					+ "'" + x + "' - must be integer.");
			}

		// This can be null when no "tsdb" group exists, and processMsg then keeps each message's
		// own formatting.
		tsdbPresGrp =
			Database.getDb().presentationGroupList.find("tsdb");
	}

	@Override
	public void close() {
		try {
			// When the flag is set, the connection is deliberately left open. Any exception raised
			// while closing is swallowed so that close never throws.
			if (!kludgeToLeaveConnOpen) {
				Logger.instance().info("Closing database connection.");
				tsdbAppHelper.getTsdb().closeConnection();
			}
			else
				Logger.instance().info("Leaving DB Connection open.");
		}
		catch (Exception ex) {
		}
	}

	@Override
	public void startMessage(DecodedMessage msg)
		throws DataConsumerException {
		// Every message is processed while holding the lock on the helper's database object, so
		// two threads never interleave reads and writes on the shared TSDB connection.
		synchronized (tsdbAppHelper.theDb) {
			processMsg(msg);
		}
	}

	/**
	 * Get the decoded parts from MSG and insert time series into TSDB. If the
	 * time series does not already exist in TSDB AND auto-create is 'on' then
	 * create a new time series with default parameters.
	 * 
	 * @param msg
	 *            the decoded message from DECODES Routing
	 * 
	 * @throws DataConsumerException
	 *             if there is an error that would prevent continuing to read
	 *             the input stream.
	 */
	private void processMsg(DecodedMessage msg)
		throws DataConsumerException {

		Platform platform;
		Site platformSite;

		try {
			RawMessage rawmsg = msg.getRawMessage();

			// The data source record is cached and fetched again only when the raw message's
			// source name changes. Consecutive messages from one source therefore cost a single
			// lookup.
			if (currentDataSource == null
				|| !currentDataSource.getSubName().equals(rawmsg.dataSourceName)) {
				currentDataSource =
					tsdbAppHelper.getTsdb()
						.getTsdbDataSource(tsdbAppHelper.appId,
							MethodCode.Observed.getCode(), rawmsg.dataSourceName,
							-1);
			}

			// Get site
			platform = rawmsg.getPlatform();
		}
		catch (UnknownPlatformException ex) {
			Logger.instance().warning(
				module + " Skipping TSDB ingest for data from "
					+ "unknown platform: " + ex);
			// An unknown platform only skips this message. It does not close the database or stop
			// processing.
			return; // skip this msg
		}
		catch (DbIoException ex) {
			String emsg = module + " Database IO Exception: " + ex;
			Logger.instance().warning(emsg);
			tsdbAppHelper.closeDb();
			throw new DataConsumerException(emsg);
		}
		
		// Platform is always assigned at this point, because every catch branch above returns or
		// throws.
		platformSite = platform.getSite();
		
		if (platformSite == null)
		{
			Logger.instance().warning(
				module + " Skipping TSDB ingest for data from "
					+ "unknown site, platform: " + platform.makeFileName());
			return; // skip this msg
		}

		// Samples are converted to the "tsdb" presentation group only when the message uses a
		// different group instance.
		if (tsdbPresGrp != null
			&& msg.getPresentationGroup() != tsdbPresGrp)
			msg.formatSamples(tsdbPresGrp);

		DbCompConfig.instance();

		try {
			Iterator it = msg.getAllTimeSeries();
			while (it.hasNext()) {
				TimeSeries ts = (TimeSeries) it.next();
				// Empty series and series without a sensor are skipped silently, with nothing
				// logged.
				if (ts.size() == 0)
					continue;

				Sensor sensor = ts.getSensor();

				if (sensor == null)
					continue;

				EngineeringUnit decodesEU = ts.getEU();
				String decodesEUAbbr =
					decodesEU == null ? "unknown"
						: decodesEU.abbr;

				// The first lookup is by site, platform designator and sensor name. If it fails, a
				// second lookup uses site, data type, interval and statistics code.
				int dataId =
					tsdbAppHelper.getTsdb().lookupDataId(platformSite.getId(),
						platform.getPlatformDesignator(), sensor.getName());

				if (dataId == -1) {
					DataType dataType = sensor.getDataType(dataTypeStandard);

					if (dataType == null) {
						Logger.instance().warning(
							module + " Time series for "
								+ platform.makeFileName() + " sensor "
								+ sensor.getName() + " has no data type with"
								+ " standard '" + dataTypeStandard
								+ "' -- skipped");
						continue;
					}

					// For example, a recording interval of 900 seconds maps to "15min", and
					// 2505600 seconds (29 days) maps to "month".
					String intervalCode =
						recordingInt2Code(sensor.getRecordingInterval());
					String statCode = StatisticsCode.Observed.toString();

					dataId =
						tsdbAppHelper.getTsdb().lookupDataId(
							platformSite.getId(), dataType.getId(), intervalCode,
							statCode);

					if (dataId == -1) {

						// There is no time series for this site, data type &
						// interval.
						// See if auto-create is set.
						if (!autoCreateTs) {
							Logger.instance().info(
								module + " Discarding data for "
									+ platformSite.getDisplayName() + "-"
									+ sensor.getName() + " because no "
									+ "data descriptor and auto-create "
									+ "is false.");
							continue;
						}
						else if (!checkAutoCreate(platformSite.getId(), dataType.getId())) {
							Logger.instance().warning(
								module + " No time series for "
									+ platform.makeFileName() + " sensor "
									+ sensor.getName()
									+ " and autoCreateTs==false.");
							continue;
						}

						DataDescriptor dd = new DataDescriptor();
						dd.setSiteId(platformSite.getId());
						dd.setTsName(sensor.getName());
						dd.setIntervalCode(intervalCode);
						dd.setDurationCode("instant");
						dd.setStatisticsCode(statCode);
						dd.setPlatformDesignator(platform.getPlatformDesignator());
						dd.setDecodesSensorName(sensor.getName());
						dd.setUnitsAbbr(decodesEUAbbr);
						String desc =
							sensor.getName() + " at "
								+ platform.makeFileName() + " (DECODES)";
						dd.setDescription(desc);
						dd.setFlags(0);
						dd.setDataTypeId(dataType.getId());
						dd.setIsNumeric(true);

						tsdbAppHelper.getTsdb().writeDataDescriptor(dd);
						// The new id is read back from the descriptor after it has been written.
						dataId = dd.getDataId();
					}
				}

				decodes.tsdb.CTimeSeries tsdbTs =
					TimeSeriesHelper.convert2CTimeSeries(ts, dataId, "", "",
						true, currentDataSource.getSourceId());
				// 'true' for doing handleMissing.

				try {
					tsdbAppHelper.getTsdb().saveTimeSeries(tsdbTs);
				}
				catch (BadTimeSeriesException ex) {
					Logger.instance().warning(
						module + " Bad time series for "
							+ platform.makeFileName() + " sensor "
							+ sensor.getName() + ": " + ex);
				}
			} /* while it.hasNext() loop */

		} // try get all time series
		catch (DbIoException ex) {
			String emsg = module + " Database IO Exception: " + ex;
			Logger.instance().warning(emsg);
			tsdbAppHelper.closeDb();
			throw new DataConsumerException(emsg);
		}
	}
	/* end of processMsg */

	@Override
	public void println(String line)
	{
		// TSDB Consumer does not do this one
	}

	@Override
	public void endMessage()
	{
		// TSDB Consumer does not do this one
	}

	@Override
	public String getActiveOutput()
	{
		return "tsdb";
	}
	
	@Override
	public OutputStream getOutputStream()
	{
		return null;
	}
	
	/**
	 * The AutoCreateExclude database table has a list of data that is excluded
	 * from Auto Create when that data already exists inside the TSDB database.
	 * This routine accepts the Site ID and Data Type ID from the current
	 * decoded data and checks if any TSDB records need to be excluded
	 * 
	 * @param siteId the current Site ID from the decoded data
	 * @param dataTypeId the current Data Type ID from the decoded data
	 */
	private boolean checkAutoCreate(int siteId, int dataTypeId) 
	    throws DataConsumerException
	{
	    boolean autoCreateOn = true;
	    try
	    { // read all the records from the TSDB table
	        // The exclusion table is read again on every call. The list is not cached between
	        // calls.
	        aceList =
	            tsdbAppHelper.getTsdb().getAutoCreateExcludeList();

	        if (aceList != null) // is the list null??, this shouldn't be a
								// problem
	        {
	            // Loop through the List
	            for (AutoCreateExclude ace : aceList)
	            {
	            	if (ace == null)
	            	{
	            		Logger.instance().warning(
	            			module + " AutoCreateExclude Record is null");
	            	}
	            	else
	            	{
	            		/************************************************
                       	Switch off AutoCreate when:
                    		a.  DataType = all and site = all
        		        	b.  DataType = exact and site = exact
        		        	c.  DataType = exact and site = all
   		              		d.  DataType = all and site = exact
	            		*************************************************/
	            		if ((ace.getSiteId() == -1
	            		     && ace.getDataTypeId() == -1)
	            			|| (ace.getSiteId() == siteId && ace.getDataTypeId() == dataTypeId)
	            			|| (ace.getSiteId() == -1 
	            			    &&  ace.getDataTypeId() == dataTypeId)
	            			|| (ace.getSiteId() == siteId 
	            			    &&  ace.getDataTypeId() == -1))
	            		{
	            			autoCreateOn = false;
	            			break;
	            		}
	            	}
	            }
	        }
	        else
	        {
	            // A null list leaves auto-create on.
	            Logger.instance().warning(module + " AutoCreateExclude List is null");
	        }

	    }
	    catch (DbIoException ex)
	    {
	        String msg = "Cannot read the Auto Create Exclude table from" +
	        " TSDB. " + ex.getMessage();
	        Logger.instance().failure(msg);
	        tsdbAppHelper.closeDb();
	        throw new DataConsumerException(msg);
	    }
	    
	    return autoCreateOn;
	}

	/**
	 * Configures and extends TempestTsdbAppTemplate for use by this consumer.
	 */
	class TsdbAppHelper extends TempestTsdbAppTemplate {
		TsdbConsumer parent;

		TsdbAppHelper(TsdbConsumer parent, String appName) {
			super(appName);
			this.parent = parent;
			// Setting the default here makes the given name apply when no command-line value is
			// supplied.
			appNameArg.setDefaultValue(appName);
		}

		/** Don't want to run this one. */
		@Override
		public void runApp() {
		}

		public void initConfig(String cfgName) 
			throws IOException
		{
			cfgFileArg.setDefaultValue(cfgName);
			// The given path becomes the default config file before the template reads its
			// configuration.
			super.initConfig();
		}

	}

	/**
	 * converts an integer representing seconds in a time series' recording
	 * interval to an interval code, e.g., 300 maps to "5min".
	 * 
	 * @param sec
	 *            the interval in seconds
	 * @return the interval code for the appropriate interval
	 */
	public String recordingInt2Code(int sec) {
		switch (sec) {
		case 0: return "irregular";
		case 300: return  "5min";
		case 600: return  "10min";
		case 900: return  "15min";
		case 1200: return  "20min";
		case 1800: return  "30min";
		case 3600: return  "hour";
		case 86400: return  "day";
		default:
			// Since month & year are variable in length, they may not exactly
			// match 2419200 and 31536000. So check for a range of from 28 to 31
			// days.
			if (sec >= 2419200 && sec <= 2678400)
				return "month";
			else if (sec >= 31536000 && sec <= 31622400)
				return "year";
			else
				return "irregular";
		}
	}
}
