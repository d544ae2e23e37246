/*
 * Extends the Postgres time series database for a schema in which each time series is described by
 * a row in tsdb_data_desc and its values live in numbered tables: tsdb_data_NNNN for numeric
 * series, tsdb_cdata_NNNN for text series, and a matching _orig table for original values. Value
 * readers and writers first resolve that descriptor, build the table name from its table number
 * and numeric flag, and then run SQL through doQuery or doModify, committing after writing.
 * Computation support keeps CP_COMP_DEPENDS in step with computation and group changes, and from
 * database version 5 uses it to read new task-list data per dependent computation. Limit, alarm,
 * severity, group, site, platform and auto-create work is passed to helper objects that each
 * receive this instance; some are built in the constructor and the rest on first use. A second
 * JDBC statement lets descriptor reads run while another result set is still being walked.
 */
package com.pelrifen.analysis.tsdb;

import com.pelrifen.analysis.alarms.AlarmAction;
import com.pelrifen.analysis.alarms.AlarmAssertion;
import com.pelrifen.analysis.alarms.Severity;

import decodes.db.DataType;
import decodes.db.DbEnum;
import decodes.db.EngineeringUnit;
import decodes.db.EnumValue;
import decodes.db.Site;
import decodes.db.SiteName;
import decodes.db.ValueAlreadyDefinedException;
import decodes.pgtsdb.PgTimeSeriesDb;
import decodes.tsdb.BadConnectException;
import decodes.tsdb.BadTimeSeriesException;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.CompAppInfo;
import decodes.tsdb.CompFilter;
import decodes.tsdb.ConstraintException;
import decodes.tsdb.DataCollection;
import decodes.tsdb.DbCompConfig;
import decodes.tsdb.DbCompParm;
import decodes.tsdb.DbComputation;
import decodes.tsdb.DbIoException;
import decodes.tsdb.DuplicateTimeSeriesException;
import decodes.tsdb.IntervalCodes;
import decodes.tsdb.NoSuchObjectException;
import decodes.tsdb.RecordRangeHandle;
import decodes.tsdb.SiteDatatype;
import decodes.tsdb.TimeSeriesGroup;
import decodes.tsdb.TsdbException;
import decodes.tsdb.VarFlags;

import ilex.util.Logger;
import ilex.util.Pair;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;

/**
This class extends the OpenDCS Postgres time series database with
Tempest-specific features.
@see decodes.pgtsdb.PgTimeSeriesDb
*/
public class TempestTsdb extends PgTimeSeriesDb
{
	/** Module Name for logger. */
	public static final String module = "tsdb";

	/**
	 * Revision level OR'ed into the flags of every row that saveOriginalTimeSeries inserts. It
	 * stays 0 until setRevisionLevel is called and has no effect on saveTimeSeries.
	 */
	private int revisionLevel = 0;
	
	/** number of time series ids to be stored in table until creating next one */
	public static final int maxDataIdsPerTable = 200;
	
	/** Annual values (est) to be stored in table until creating next one */
	public static final int maxAnnualValuesPerTable = 500000;
	
	/** Seconds per year. */
	public static final int SECONDS_PER_YEAR = 86400 * 365;
	
	/** Valid duration codes, set by the constructor. */
	public static String[] validDurationCodes;
	
	/**
	 * Second JDBC statement owned by doQuery2. It is replaced on every doQuery2 call and closed by
	 * closeConnection.
	 */
	private Statement queryStmt2;
	/**
	 * Besides the limit methods below, this helper is handed to every TempestCompFilter built by
	 * getCompFilter, and setTsExtraFields reaches it through readLimits.
	 */
	private LimitsHelper limitsHelper;
	/**
	 * Built on first use by the group methods, makeCpCompDepends and writeCompDepends, so each of
	 * those paths checks for null before calling it.
	 */
	private GroupHelper groupHelper = null;
	private TsDefinitionHelper tsDefinitionHelper;
	private AutoCreateExcludeHelper autoCreateHelper;
	/**
	 * Built on first use by getSiteById.
	 */
	private SiteHelper siteHelper = null;
	private AlarmsHelper alarmsHelper = null;
	private SeverityHelper severityHelper = null;
	private AlarmAssertionHelper alarmAssertionHelper = null;
	/**
	 * Built on first use by getPlatformId and getDcpAddress.
	 */
	private PlatformHelper platformHelper = null;
	/**
	 * Cache of data sources keyed by source ID, filled by readTsdbDataSource. Only successful
	 * reads are stored, and no method in this class removes an entry.
	 */
	private HashMap<Integer,TsdbDataSource> sourceMap;

	/**
	 * Column list shared by listDataDescriptors and readDataDescriptor. rs2DataDescriptor reads
	 * these columns by position 1 to 15 in exactly this order, so adding, removing or reordering a
	 * name here needs the same change there.
	 */
	public final static String DataDescriptorAttributes = "data_id, site_id, ts_name, "
		+ "interval_code, duration_code, statistics_code, platform_designator, "
		+ "decodes_sensor_name, table_number, "
		+ "units_abbr, description, desc_flags, data_type_id, is_numeric, last_modified";
	/**
	 * When true, the range form of fillTimeSeries keeps rows whose flags mark them rejected.
	 * fillTimeSeriesWithRejected sets it only around its own call.
	 */
	private boolean readRejected = false;

	/** 
	 * Constructor. Initialize module-level statics.
	 */
	public TempestTsdb()
	{
		// TempestDb differs from OpenTsdb with respect to these:
		Site.explicitList = true;
		sdiIsUnique = true;
		
		// Format for reading timestamps, fixed to UTC below. The single 's' for seconds accepts
		// one or two digit seconds when parsing.
		readDateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:s");
		TimeZone tz = TimeZone.getTimeZone("UTC");
		readDateFmt.setTimeZone(tz);
		// In SimpleDateFormat two single quotes produce a literal quote, so each formatted date
		// comes out wrapped in single quotes, ready to splice into SQL text. Both formats use UTC
		// so stored times carry no local offset.
		dateFmt = new SimpleDateFormat("''yyyy-MM-dd HH:mm:ss''");
		dateFmt.setTimeZone(tz);
		sourceMap = new HashMap<Integer, TsdbDataSource>();
		
		// Interval codes returned by getValidIntervalCodes. The duration codes below are the same
		// list with "instant" at the front and without "irregular".
		validIntervalCodes = new String[]{"5min", "6min", "10min", "15min", "20min", "30min",
											"hour", "day", "month", "year", "irregular"};
		// validDurationCodes is static, so constructing another instance reassigns the array that
		// every instance shares.
		validDurationCodes = new String[] { "instant", "5min", "6min", "10min", "15min", "20min", "30min",
				"hour", "day", "month", "year" };
		// Table-selector choices are the values of the StatisticsCode enum.
		int numStatCodes = StatisticsCode.values().length;
		// One table selector per StatisticsCode constant, in declaration order, using each
		// constant's toString.
		validTableSelectors = new String[numStatCodes];
		int i=0;
		for (StatisticsCode sc : StatisticsCode.values())
			validTableSelectors[i++] = sc.toString();
		queryStmt2 = null;

		// Delegate classes for Tempest-specific data helper functions.
		limitsHelper = new LimitsHelper(this);
		// These helpers are built eagerly, each with a reference to this instance; the group, site
		// and platform helpers are created only when first needed.
		tsDefinitionHelper = new TsDefinitionHelper(this);
		autoCreateHelper = new AutoCreateExcludeHelper(this);
		alarmsHelper = new AlarmsHelper(this);
		severityHelper = new SeverityHelper(this);
		alarmAssertionHelper = new AlarmAssertionHelper(this);
		
		// doIntervalCheck is a static field of CompFilter, so this setting applies to every
		// CompFilter in the process once any TempestTsdb is constructed.
		CompFilter.doIntervalCheck = false;
	}
	
	/**
	 * Returns the static array itself, not a copy, so a caller that changes an element changes it
	 * for every instance.
	 */
	public String[] getValidDurationCodes()
	{
		return validDurationCodes;
	}

	/**
	Run a query using a 2nd statement. Closes the 2nd statement before running
	the query.
	@return the result set.
	@throws DbIoException if execution failed or conn not set up.
	*/
	public ResultSet doQuery2(String q) throws DbIoException
	{	
		// We can have 2 streaming queries going at once, e.g. sites & tsDescriptors.
		// Postgres only allows one query at a time per statement.
		if (queryStmt2 != null)
		{
			// Closing the previous statement also closes any result set it produced, so a result
			// set from an earlier doQuery2 call must not be read after the next call. Close errors
			// are ignored so a stale statement cannot block the new query.
			try { queryStmt2.close(); } catch(Exception ex) {}
			queryStmt2 = null;
		}
		
		try
		{
			if (queryStmt2 != null)
				queryStmt2.close();
			
			// A null connection is reported as DbIoException with a warning, rather than surfacing
			// as a NullPointerException from createStatement.
			if (conn == null)
			{
				String msg = "doQuery2() Invalid connection object, conn = " + conn;
				warning(msg);
				throw new DbIoException(msg);
			}
			
			// A fresh statement per query; its result set stays usable until the next doQuery2
			// call or closeConnection.
			queryStmt2 = conn.createStatement();
			Logger.instance().debug3("Query2 '" + q + "'");
			return queryStmt2.executeQuery(q);
		}
		catch(SQLException ex)
		{
			// SQL failures are logged and rethrown as DbIoException carrying the query text, the
			// same contract as the other readers in this class.
			String msg = "SQL Error in query '" + q + "': " + ex;
			Logger.instance().warning(msg);
			throw new DbIoException(msg);
		}
	}	

	/**
	 * Closes the second statement first, ignoring any error, and then lets the base class close
	 * the connection.
	 */
	@Override
	public void closeConnection()
	{
		try
		{
			if (queryStmt2 != null)
				queryStmt2.close();
			queryStmt2 = null;
		}
		catch(Exception ex) {}
		super.closeConnection();
	}

	/**
	 * The value is applied only to rows inserted later by saveOriginalTimeSeries, where it
	 * replaces the bits in DataFlag.REV_LEVEL_MASK; rows already stored are not changed.
	 */
	public void setRevisionLevel(int revisionLevel)
	{
		this.revisionLevel = revisionLevel;
	}

	/**
	 * Lookup a site in the database to find the SITE_ID value.
	 * 
	 * @param nameValue The site name value.
	 * @return The ID value, or -1 if not found in database.
	 * @throws DbIoException on database error
	 */
	@Override
	public int lookupSiteID( String nameValue)
		throws DbIoException
	{
		// First try the configured site name standard as nameType.
		DbCompConfig cfg = DbCompConfig.instance();
		// The first pass matches the configured site name standard as name type, so a value stored
		// under several types resolves to the standard one. Only when that finds nothing does the
		// query below accept the value under any type, taking the first row; no match at all gives
		// -1.
		SiteName siteName = new SiteName(null, cfg.getSiteNameStandard(), nameValue);
		int siteId = lookupSiteID(siteName);
		if (siteId != -1)
			return siteId;
		
		// Otherwise use arbitrary nameValue type.
		String q = "select siteid from SiteName "
			+ " where siteName = " + sqlString(nameValue);
		try
		{
			ResultSet rs = doQuery(q);
			if (!rs.next())
				return -1;
			else
				return rs.getInt(1);
		}
		catch (SQLException ex)
		{
			String msg = "Error getting siteId for siteName '" + siteName + "': " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}

	/**
	 * The name type is lowercased before comparison while the name value is compared as given, so
	 * stored name types must be lowercase to match. Returns the first matching siteid, or -1.
	 */
	@Override
	public int lookupSiteID(SiteName siteName)
		throws DbIoException
	{
		String q = "select siteid from SiteName "
			+ " where nameType = " + sqlString(siteName.getNameType().toLowerCase())
			+ " and siteName = " + sqlString(siteName.getNameValue());
		try
		{
			ResultSet rs = doQuery(q);
			if (!rs.next())
				return -1;
			else
				return rs.getInt(1);
		}
		catch (SQLException ex)
		{
			String msg = "Error getting siteId from siteName '" + siteName.getDisplayName() 
					+ "': " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}

	/**
	 * Fill the passed siteDatatype's lists of site names and data types from the database.
	 * @param siteDatatype the site datatype to expand.
	 * @throws DbIoException if database access fails
	 * @throws NoSuchObjectException if no joined records.
	 */
	@Override
	public void expandSDI(SiteDatatype siteDatatype)
		throws DbIoException, NoSuchObjectException
	{
		// An SDI of -1 means unassigned and is refused before any database access.
		int sdi = siteDatatype.getSiteDataTypeId();
		if (sdi == -1)
			throw new NoSuchObjectException("Cannot expand sdi with value " + sdi);
		
		// The site ID and both lists are cleared before querying, so if NoSuchObjectException
		// follows, the object is left empty rather than holding stale names or types.
		siteDatatype.setSiteId(-1);
		siteDatatype.clearSiteNames();
		siteDatatype.clearDataTypes();
		
		String q = "select site_id, data_type_id from tsdb_data_desc"
				+ " where data_id = " + sdi;
		try
		{
			ResultSet rs = doQuery(q);
			if (!rs.next())
				throw new NoSuchObjectException("No such Time Series Data Descriptor with SDI=" + sdi);
			// The first descriptor row supplies the site and the single data type added to the
			// list; a data type ID with no DataType object ends with NoSuchObjectException.
			int siteId = rs.getInt(1);
			siteDatatype.setSiteId(siteId);
			int datatypeId = rs.getInt(2);
			DataType dt = getDataTypeById(datatypeId);
			if (dt == null)
				throw new NoSuchObjectException("No such Data Type with ID=" + datatypeId);
			siteDatatype.addDataType(dt);
			
			// Every name the site has, of any name type, is added. Reassigning rs drops the
			// descriptor result set, which is no longer needed.
			q = "select nameType, siteName, dbNum, agency_cd from SiteName where siteid = " + siteId;
			rs = doQuery(q);
			while(rs.next())
			{
				String nt = rs.getString(1);
				String nv = rs.getString(2);
				SiteName sn = new SiteName(null,nt,nv);
				String dbno = rs.getString(3);
				// wasNull refers to the column just read, so the database number and agency code
				// stay unset on the SiteName when their columns are SQL NULL.
				if (!rs.wasNull())
					sn.setUsgsDbno(dbno);
				String ag = rs.getString(4);
				if (!rs.wasNull())
					sn.setAgencyCode(ag);
				siteDatatype.addSiteName(sn);
			}
		}
		catch (SQLException ex)
		{
			String msg = "Error in query '" + q + "': " + ex;
			logger.warning(msg);
		}
	}


	/**
	 * Set the SDI for a ComputationParm given its siteId and
	 * data type code. This implementation queries the database
	 * to resolve the sdi.
	 * @param parm
	 * @param siteId
	 * @param dtcode
	 * @throws DbIoException
	 * @throws NoSuchObjectException if time series definition cannot be found
	 */
	@Override
	public void setParmSDI( DbCompParm parm, int siteId, String dtcode )
		throws DbIoException, NoSuchObjectException
	{
		// lookupDataType turns the code into a DataType; the SDI is then the data_id whose site,
		// data type, interval and statistics code all match, with the parm's table selector used
		// as the statistics code. When several rows match, the first returned is used.
		try
		{
			DataType dt = lookupDataType(dtcode);
			String q =
				"SELECT data_id FROM tsdb_data_desc" +
					" WHERE site_id = " + siteId +
					" AND data_type_id = " + dt.getId() +
					" AND interval_code = " + sqlString(parm.getInterval()) +
					" AND statistics_code = " + sqlString(parm.getTableSelector());
			ResultSet rs = doQuery(q);
			if (rs == null || !rs.next())
				throw new NoSuchObjectException("No Time Series with specified identifiers.");
			int sdi = rs.getInt(1);
			parm.setSiteDataTypeId(sdi);
		}
		catch( SQLException ex)
		{
			throw new DbIoException( "setParmSDI: " + ex);
		}
	}
	
	/**
	 * Same as fillTimeSeries, but includes rejected values.
	 * @param ts the CTimeSeries to fill
	 * @param from earliest date to read. Null means read all earlier values.
	 * @param until latest date to read. Null means read all later values.
	 * @return number of values read
	 * @throws DbIoException on SQL or other I/O error.
	 * @throws BadTimeSeriesException if no data descriptor for TS.
	 */
	public int fillTimeSeriesWithRejected(CTimeSeries ts, Date from, Date until)
		throws DbIoException, BadTimeSeriesException
	{
		// The flag is read by the six-argument fillTimeSeries for each row. It is cleared
		// afterwards so later reads skip rejected values again.
		readRejected = true;
		int r = fillTimeSeries(ts, from, until);
		readRejected = false;
		return r;
	}

	/**
	Reads all values from the DB from beginning to end into the passed
	time series. If from/until are not null, they specify ends of range.
	*/
	@Override
	public int fillTimeSeries(CTimeSeries ts, Date from, Date until, boolean include_lower, boolean include_upper, boolean overwriteExisting)
		throws DbIoException, BadTimeSeriesException
	{
		// include_lower and include_upper choose closed or open comparisons: both true reads from
		// <= samp_time <= until, both false reads from < samp_time < until.
		String lower_check = (include_lower?" >= ":" > ");;
		String upper_check = (include_upper?" <= ":" < ");

		int dataId = ts.getSDI();
		// A descriptor already attached to the series is reused; only when none is attached is it
		// read by data_id, and an unknown ID ends with BadTimeSeriesException.
		DataDescriptor dd = (DataDescriptor)ts.getDbMetaData();
		if (dd == null)
		{
			dd = readDataDescriptor(dataId);
			if (dd == null)
			{
				throw new BadTimeSeriesException(
					"No data descriptor for time series '" + ts.getNameString() + "'");
			}
		}
		// Descriptor, units, limits and interval are attached before querying, so the series is
		// described even when no rows come back.
		setTsExtraFields(ts, dd);
		String tabname = makeDataTableName(dd);

		StringBuffer q = new StringBuffer();
		q.append("SELECT samp_time, value, flags, source_id"
			+ " FROM " + tabname
			+ " WHERE data_id = " + dataId );
		// A null bound leaves that side open; with both null every stored value for the data ID is
		// read.
		if (from != null && until != null)
		{
			q.append(" AND samp_time " + lower_check + sqlDate(from));
			q.append(" AND samp_time " + upper_check + sqlDate(until));
		}
		else if (from != null && until == null)
			q.append(" AND samp_time " + lower_check + sqlDate(from));
		else if (from == null && until != null)
			q.append(" AND samp_time " + upper_check + sqlDate(until));
		try
		{
			ResultSet rs = doQuery(q.toString());
			int numAdded = 0;
			while (rs != null && rs.next())
			{
				TimedVariable tv = rs2TimedVariable(rs);
				Date d = tv.getTime();
				
				// The row time is converted to seconds and matched with a 10-second tolerance:
				// with overwriteExisting false, a stored row 5 seconds away from a sample already
				// in the series is skipped and the in-memory sample kept.
				if (!overwriteExisting && ts.findWithin(d.getTime()/1000L, 10) != null)
					continue;

				// Rejected rows are dropped unless readRejected was set by
				// fillTimeSeriesWithRejected.
				if (!readRejected && DataFlag.isRejected(tv.getFlags()))
					continue;

				ts.addSample(tv);
				numAdded++;
			}
			// Counts only rows added to the series, not every row the query returned.
			return numAdded;
		}
		catch (SQLException ex)
		{
			String msg = "Error getting data for time series=" + ts.getNameString() + ": " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}

	/**
	 * Fill in extra info for a time series read from the database.
	 * @param ts
	 * @param dd
	 * @throws DbIoException
	 */
	public void setTsExtraFields(CTimeSeries ts, DataDescriptor dd)
		throws DbIoException
	{
		// Each piece is filled only when missing, so a descriptor that has been through here keeps
		// its site, unit and limits on later calls. A site that cannot be found is left unset
		// without error.
		if (dd.getSite() == null)
			try { dd.setSite(getSiteById(dd.getSiteId())); } catch(NoSuchObjectException ex) {}
		ts.setDisplayName(dd.getDisplayName());
		ts.setDbMetaData(dd);
		
		if(dd.getEU() == null)
			dd.setEU(readEngineeringUnit(dd.getUnitsAbbr()));
		ts.setUnitsAbbr(dd.getUnitsAbbr());
		
		// Limits are read from the database if not already present.
		if (dd.getLimits() == null)
			dd.setLimits(this.readLimits(dd.getDataId()));
		
		// The series takes its interval from the descriptor, overriding whatever interval it was
		// built with.
		ts.setInterval(dd.getIntervalCode());
	}
	
	
	/**
	 * Reads from the _orig companion of the series' data table with inclusive bounds. Unlike
	 * fillTimeSeries, every returned row is added: there is no rejected-flag filter and no check
	 * for samples already in the series. The descriptor is always read fresh rather than taken
	 * from the series.
	 */
	public int fillOriginalTimeSeries( CTimeSeries ts, 
						   			   Date from, Date until )
		throws DbIoException, BadTimeSeriesException
	{
		int dataId = ts.getSDI();
		DataDescriptor dd = readDataDescriptor(dataId);
		if (dd == null)
			throw new BadTimeSeriesException(
				"No data descriptor for time series '" + ts.getNameString() + "'");
		setTsExtraFields(ts, dd);
		String tabname = makeDataTableName(dd)+"_orig";

		StringBuffer q = new StringBuffer();
		q.append("SELECT samp_time, value, flags, source_id" + " FROM " + tabname + " WHERE data_id = " + dataId );
		if (from != null && until != null)
		{
			q.append(" AND samp_time >= " + sqlDate(from));
			q.append(" AND samp_time <= " + sqlDate(until));
		}
		else if (from != null && until == null)
			q.append(" AND samp_time >= " + sqlDate(from));
		else if (from == null && until != null)
			q.append(" AND samp_time <= " + sqlDate(until));

		try
		{
			ResultSet rs = doQuery(q.toString());
			int numAdded = 0;
			while (rs != null && rs.next())
			{
				TimedVariable tv = rs2TimedVariable(rs);
				ts.addSample(tv);
				numAdded++;
			}
			return numAdded;
		}
		catch (SQLException ex)
		{
			String msg = "Error getting data for time series="
				+ ts.getNameString() + ": " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}
	
	/**
	 * Reads only values stored at exactly the given times, sending them in batches as IN lists.
	 * The descriptor is always read fresh and attached to the series.
	 */
	@Override
	public int fillTimeSeries(CTimeSeries ts, Collection<Date> queryTimes)
		throws DbIoException, BadTimeSeriesException
	{
		int dataId = ts.getSDI();
		DataDescriptor dd = readDataDescriptor(dataId);
		if (dd == null)
			throw new BadTimeSeriesException(
				"No data descriptor for time series '" + ts.getNameString() + "'");
		setTsExtraFields(ts, dd);
		String tabname = makeDataTableName(dd);

		String qbase = 
			"SELECT samp_time, value, flags, source_id" + " FROM " + tabname + " WHERE data_id = " + dataId + " AND samp_time IN(";
		
		// Batch size for the IN list: 45 query times run as three queries of 20, 20 and 5 dates.
		// An empty collection runs no value query and returns 0.
		final int datesPerQuery = 20;
		int start = 0, end = 0;
		int numAdded = 0;
		StringBuilder sb = new StringBuilder();
		int size = queryTimes.size();
		Date [] times = new Date[size];
		times = queryTimes.toArray(times);
		
		while(end < size)
		{
			sb.append(sqlDate(times[end]));
			end++;
			// Keeps appending while the batch holds fewer than 20 dates and dates remain; once the
			// batch reaches 20 or the last date is added, the list is closed and the query runs.
			if(end - start < datesPerQuery && end != size)
			{
				if(end < size)
					sb.append(", ");
				continue;
			}
			
			sb.append(")");
			String q = qbase + sb.toString();
			// Clearing the builder and moving start up to end begins the next batch.
			sb.setLength(0);
			start = end;
			try
			{
				ResultSet rs = doQuery(q);
				while (rs.next())
				{
					TimedVariable tv = rs2TimedVariable(rs);
					Date timeStamp = tv.getTime();
					// Rows within 10 seconds of a sample already in the series are not added.
					if(ts.findWithin(timeStamp.getTime()/1000L, 10) != null) // Sample already in memory
						continue;
					ts.addSample(tv);
					numAdded++;
				}
			}
			catch (SQLException ex)
			{
				String msg = "Error reading data with query '" + q + "': " + ex;
				logger.warning(msg);
				throw new DbIoException(msg);
			}
		}
		return numAdded;
	}	

	/**
	 * Builds a TimedVariable from the current result set row
	 * (samp_time, value, flags, source_id).
	 */
	private TimedVariable rs2TimedVariable(ResultSet rs) throws SQLException
	{
		// Positions 1 to 4 must match the SELECT list samp_time, value, flags, source_id used by
		// every value reader in this class. getDouble returns 0 for a SQL NULL value.
		Date timeStamp = getFullDate(rs, 1);
		double value = rs.getDouble(2);
		TimedVariable tv = new TimedVariable(value);
		tv.setTime(timeStamp);
		tv.setFlags(rs.getInt(3));
		tv.setSourceId(rs.getInt(4));
		return tv;
	}
	
	/**
	 * Load older value of a CTimeSeries.  This should only be called if it is determined
	 * that the ts does not extend back far enough to have a value to execute the desired
	 * the computation.
	 * @param ts the ts to scan for reading.
	 * @param refTime the time TimedVariable found before this value.
	 * @return TimedVariable with the max(time) less than the given refTime.
	 * @throws DbIoException on SQL error
	 * @throws BadTimeSeriesException if no such time series exists.
	 */
	@Override
	public TimedVariable getPreviousValue(CTimeSeries ts, Date refTime)
		throws DbIoException, BadTimeSeriesException
	{
		// The descriptor is read fresh and setTsExtraFields is not called, so the only change to
		// ts is the added sample.
		int dataId = ts.getSDI();
		DataDescriptor dd = readDataDescriptor(dataId);
		if (dd == null)
			throw new BadTimeSeriesException(
				"No data descriptor for time series '" + ts.getNameString() + "'");
		String tabname = makeDataTableName(dd);

		// The subquery finds the latest time strictly before refTime. With no such row it yields
		// NULL, the outer equality matches nothing, and null is returned; a found value is also
		// added to ts.
		String q = 
			"SELECT samp_time, value, flags, source_id" 
			+ " FROM " + tabname 
			+ " WHERE data_id = " + dataId
			+ " AND samp_time = "
			+ " (select max(samp_time) from "
				+ tabname
				+ " where data_id = " + dataId
				+ " and samp_time < " + sqlDate(refTime) + " )";
		
		try
		{
			ResultSet rs = doQuery(q);
			if(!rs.next())
				return null;

			TimedVariable tv = rs2TimedVariable(rs);
			ts.addSample(tv);
			return tv;
		}
		catch (SQLException ex)
		{
			String msg = "getPreviousValue() Error reading data with query '" + q + "': " + ex;
			warning(msg);
			throw new DbIoException(msg);
		}
		
	}
	/**
	 * Load next value of a CTimeSeries.  This should only be called if it is determined
	 * that the ts does not extend far enough forward to have a value to execute the desired
	 * the computation.
	 * @param ts the ts to scan for reading.
	 * @param refTime the time TimedVariable found after this value.
	 * @return TimedVariable with the min(time) greater than the given refTime.
	 * @throws DbIoException on SQL error
	 * @throws BadTimeSeriesException if no such time series exists.
	 */
	@Override
	public TimedVariable getNextValue(CTimeSeries ts, Date refTime)
		throws DbIoException, BadTimeSeriesException
	{
		// Mirror of getPreviousValue: the earliest time strictly after refTime, null when no later
		// value exists, and a found value is also added to ts.
		int dataId = ts.getSDI();
		DataDescriptor dd = readDataDescriptor(dataId);
		if (dd == null)
			throw new BadTimeSeriesException(
				"No data descriptor for time series '" + ts.getNameString() + "'");
		String tabname = makeDataTableName(dd);

		String q = 
			"SELECT samp_time, value, flags, source_id" 
			+ " FROM " + tabname 
			+ " WHERE data_id = " + dataId
			+ " AND samp_time = "
			+ " (select min(samp_time) from "
				+ tabname
				+ " where data_id = " + dataId
				+ " and samp_time > " + sqlDate(refTime) + " )";
		
		try
		{
			ResultSet rs = doQuery(q);
			if(!rs.next())
				return null;

			TimedVariable tv = rs2TimedVariable(rs);
			ts.addSample(tv);
			return tv;
		}
		catch (SQLException ex)
		{
			String msg = "getNextValue() Error reading data with query '" + q + "': " + ex;
			warning(msg);
			throw new DbIoException(msg);
		}
		
	}	
	/**
	 * Writes only samples flagged must-write or must-delete; a series with none of either returns
	 * before any query or commit.
	 */
	@Override
	public void saveTimeSeries( CTimeSeries ts )
		throws DbIoException, BadTimeSeriesException
	{
		int dataId = ts.getSDI();
		// The descriptor attached to the series is used if present; otherwise it is read by
		// data_id and attached so later calls can reuse it.
		DataDescriptor dd = (DataDescriptor)ts.getDbMetaData();
		if (dd == null)
		{
			dd = readDataDescriptor(dataId);
			if (dd == null)
				throw new BadTimeSeriesException(
					"No data descriptor for time series '" + ts.getNameString() + "'");
			ts.setDbMetaData(dd);
		}
		String tabname = makeDataTableName(dd);

		int nsaved = 0, ndeleted = 0, ndenied = 0, nerror = 0;
 		
		// create a ArrayList to hold the dates that have values that need to be written.
		ArrayList<Date> dates = new ArrayList<Date>();
		
		/* Scan the time series and collect the dates of the values that
		 * need to be written or deleted */
		for(int i = 0; i < ts.size(); i++)
		{
			TimedVariable tv = ts.sampleAt(i);
			if (VarFlags.mustWrite(tv) || VarFlags.mustDelete(tv))
			{
				dates.add(tv.getTime());
			}
		}

		if(dates.size() == 0) // no data to save, so get out.
			return;
		
		/* Read the values already stored at those dates, to decide
		 * between INSERT and UPDATE. */
		CTimeSeries existing = new CTimeSeries(dataId, ts.getInterval(), ts.getTableSelector());
		// Read every stored row (rejected ones too) within 10 s of the dates, so that findWithin
		// below can match a shifted time.
		fillTimeSeriesWithRejected(existing, new Date(java.util.Collections.min(dates).getTime() - 10000L),
			new Date(java.util.Collections.max(dates).getTime() + 10000L));
		// The stored rows are sorted by time before being searched below.
		existing.sort();
		
		// Make sure our time series is in the unit db is expecting:
		TimeSeriesHelper.convertUnits(ts, dd.getUnitsAbbr());
		
		// Values were converted to the descriptor's units just above, so each iteration writes
		// numbers in the unit the table stores.
		int nnew = ts.size();
		for(int i=0; i<nnew; i++)
		{
			TimedVariable newtv = ts.sampleAt(i);
			Date t = newtv.getTime();
			// The stored row is matched within 10 seconds, so a sample a few seconds off a stored
			// value becomes an UPDATE of that row rather than a second nearby INSERT.
			TimedVariable oldtv = existing.findWithin(t.getTime()/1000L, 10);
			String q = "";

			if (VarFlags.mustWrite(newtv))
			{
				int flags = newtv.getFlags();
				// Clears the top four and the bottom four bits of the flags: 0xF0000012 becomes
				// 0x00000012 after the first mask and 0x00000010 after the second.
				flags &= 0xfffffff;
				flags &= ~0xf;
				String valueStr = "";
				// Numeric descriptors write the double value; text descriptors write the string
				// value quoted by sqlString, which goes to the cdata table. A value that cannot be
				// read as a number is counted in nerror and skipped without a statement.
				if (dd.getIsNumeric())
				{
					try { valueStr = "" + newtv.getDoubleValue(); }
					catch(NoConversionException ex)
					{
						// e.g. for alarm start/stop : a string value that can't be treated as numeric.
						warning("Can't represent value numerically in " + ts.getDisplayName() 
								+ " (sdi=" + ts.getSDI() + ") at time " + t);
						nerror++;
						continue;
					}
				}
				else
					valueStr = sqlString(newtv.getStringValue());
				if (oldtv == null)
				{
					StringBuilder sb = new StringBuilder();
					// VALUES depend on the table's column order: data_id, samp_time, value, flags,
					// source_id.
					sb.append("INSERT INTO " + tabname + " VALUES(");
					sb.append("" + dataId + ", ");
					sb.append(sqlDate(newtv.getTime()) + ", ");
					sb.append(valueStr + ", ");
					sb.append("" + flags + ", ");
					sb.append("" + newtv.getSourceId() + ")");
					q = sb.toString();
					nsaved++;
				}
				else
				{
					StringBuilder sb = new StringBuilder();
					sb.append("UPDATE " + tabname + " SET ");
					sb.append("value = " + valueStr + ", ");
					sb.append("flags = " + flags);
					// A source ID of -1 leaves the stored source_id as it was; any other value
					// replaces it.
					if(newtv.getSourceId() != -1)
						sb.append(", source_id = " + newtv.getSourceId());
					sb.append(" WHERE data_id = " + dataId);
					// The WHERE uses the stored row's time, not the new sample's, so the row
					// matched within 10 seconds is the one updated and keeps its original
					// timestamp.
					sb.append(" AND samp_time = " + sqlDate(oldtv.getTime()));
					q = sb.toString();
					nsaved++;
				}
			}
			else if (VarFlags.mustDelete(newtv))
			{
				// Deletes match the sample's exact time, without the 10-second tolerance used when
				// choosing between INSERT and UPDATE.
				q = "DELETE FROM " + tabname + " WHERE data_id = " + dataId + " AND samp_time = " +
					sqlDate(newtv.getTime());
				ndeleted++;
			}
			doModify(q);
		}
		// Every statement of this call shares a single commit at the end.
		commit();
		debug("Saved=" + nsaved + ", deleted=" + ndeleted + ", denied=" + ndenied
				+ ", errors=" + nerror);
	}


	/**
	 * Writes to the _orig table, checking each sample with its own query for a row at exactly the
	 * same time.
	 */
	public void saveOriginalTimeSeries( CTimeSeries ts )
		throws DbIoException, BadTimeSeriesException
	{
		int dataId = ts.getSDI();
		DataDescriptor dd = readDataDescriptor(dataId);
		if (dd == null)
			throw new BadTimeSeriesException(
				"No data descriptor for original time series '" + ts.getNameString() + "'");
		String tabname = makeDataTableName(dd);
		tabname = tabname+"_orig";
		
		int nsaved = 0, ndeleted = 0, nerror = 0;
		StringBuffer q = null;
		for(int i=0; i<ts.size(); i++)
		{
			TimedVariable tv = ts.sampleAt(i);
			q = new StringBuffer();
			q.append("SELECT samp_time FROM " + tabname + " WHERE data_id = " + dataId );
			q.append(" AND samp_time = " + sqlDate(tv.getTime()));

			try
			{
				ResultSet rs = doQuery(q.toString());
				// An existing row is deleted when the sample is flagged for deletion and otherwise
				// left alone, so a write never replaces a value already in the original table.
				if (rs != null && rs.next())  // We have a row with this time.
				{
					if(VarFlags.mustDelete(tv))
					{
						q = new StringBuffer();
						q.append("DELETE FROM " + tabname 
							+" WHERE samp_time = " + sqlDate(tv.getTime()));
						q.append(" AND data_id = " +dataId);
						doModify(q.toString());
						ndeleted++;
					}
				}
				else
				{
					if (VarFlags.mustWrite(tv))
					{
						String valueStr = "";
						if (dd.getIsNumeric())
						{
							try { valueStr = "" + tv.getDoubleValue(); }
							catch(NoConversionException ex)
							{
								warning("Can't represent value numerically in " + ts.getDisplayName() +
										" (SDI=" + ts.getSDI() + " at time " + tv.getTime());
								nerror++;
								continue;
							}
						}
						else
							valueStr = sqlString(tv.getStringValue());
						// The sample's bits inside DataFlag.REV_LEVEL_MASK are cleared and
						// revisionLevel is OR'ed in; then the same top and bottom four bits are
						// cleared as in saveTimeSeries.
						int flags = revisionLevel | (tv.getFlags() & ~DataFlag.REV_LEVEL_MASK);
						flags &= 0xfffffff;
						flags &= ~0xf;
						q = new StringBuffer();
						q.append("INSERT INTO " + tabname + " VALUES(");
						q.append("" + dataId + ", ");
						q.append(sqlDate(tv.getTime()) + ", ");
						q.append(valueStr + ", " );
						q.append("" + flags + ", ");
						q.append("" + tv.getSourceId() + ")");
						nsaved++;
						doModify(q.toString());
					}
				}
			}
			catch(SQLException ex)
			{
				ex.printStackTrace();
				String msg = "Error getting data for original time series = "
					+ ts.getNameString() + ": " + ex;
				logger.warning(msg);
				throw new DbIoException(msg);
			}
			q = null;
		}
		// Commits whenever the series has samples, even if none of them produced a write.
		if (ts.size() > 0)
			commit();
		info("Original Saved=" + nsaved + ", deleted=" + ndeleted + ", errors=" + nerror);
	}

	/**
	 * A series already in the collection is returned by SDI alone, ignoring interval and tabsel. A
	 * new series takes interval and statistics code from the descriptor rather than from the
	 * arguments, and null with a warning is returned when no descriptor exists.
	 */
	@Override
	public CTimeSeries getTimeSeriesFor(DataCollection dataCollection, int sdi, String interval, String tabsel, int modelRunId)
		throws DbIoException
	{
		for (CTimeSeries cts : dataCollection.getAllTimeSeries())
			if (cts.getSDI() == sdi)
				return cts;
		
		DataDescriptor dd = readDataDescriptor(sdi);
		if (dd == null)
		{
			warning("getTimeSeriesFor - request for non-existant dataId=" + sdi);
			return null;
		}
		CTimeSeries cts = new CTimeSeries(sdi, dd.getIntervalCode(), dd.getStatisticsCode());
  		cts.setDbMetaData(dd);
		cts.setModelRunId(modelRunId);
		try
		{
			dataCollection.addTimeSeries(cts);
		}
		catch(DuplicateTimeSeriesException ex)
		{ // Shouldn't happen as we checked above.
			warning("getTimeSeriesFor: " + ex);
		}		
		return cts;
	}
	
	/**
	 * Both bounds are inclusive, and the delete is committed at once.
	 */
	@Override
	public void deleteTimeSeriesRange(CTimeSeries ts, Date from, Date until)
		throws DbIoException, BadTimeSeriesException
	{
		int dataId = ts.getSDI();
		DataDescriptor dd = readDataDescriptor(dataId);
		if (dd == null)
			throw new BadTimeSeriesException(
				"No data descriptor for time series '" + ts.getNameString() + "'");
		String tabname = makeDataTableName(dd);
		String q = "DELETE FROM " + tabname + " WHERE data_id = " + dataId 
			+ " AND samp_time >= " + sqlDate(from)
			+ " AND samp_time <= " + sqlDate(until);
		doModify(q);
		commit();
	}

	/**
	 * From database version 5 the dependency-aware reader below is used. Older versions read the
	 * task list alone; the column list grows with the version, so SOURCE_ID is column 10 from
	 * version 3 and FAIL_TIME column 11 from version 4, and lower versions use -1 and null for
	 * them.
	 */
	@Override
	public DataCollection getNewDataSince(int applicationId, Date sinceTime)
		throws DbIoException
	{
		if (tsdbVersion >= 5)
			return getNewDataSince_wComp(applicationId, sinceTime);
		
		String q = "";
		
		String attrList = "RECORD_NUM, SITE_DATATYPE_ID, INTERVAL, TABLE_SELECTOR, "
			+ "VALUE, START_DATE_TIME, DELETE_FLAG, MODEL_RUN_ID, FLAGS";
		if (tsdbVersion >= 3)
			attrList = attrList + ", SOURCE_ID";
		if (tsdbVersion >= 4)
			attrList = attrList + ", FAIL_TIME";
		
		DataCollection dataCollection = new DataCollection();
		q = "select " + attrList 
			+ " from CP_COMP_TASKLIST "
			+ "where LOADING_APPLICATION_ID = "
			+ applicationId;
		if (sinceTime != null)
			q = q + " and START_DATE_TIME > " + sqlDate(sinceTime);
		// Every task-list record read goes into the handle, including ones whose SDI has no
		// descriptor, because its number is added before the series is resolved.
		RecordRangeHandle rrhandle = new RecordRangeHandle(applicationId);
		try
		{
			ResultSet rs = doQuery(q);
			while (rs.next())
			{
				int recordNum = rs.getInt(1);
				int sdi = rs.getInt(2);
				String interval = rs.getString(3);
				String tabsel = rs.getString(4);
				double value = rs.getDouble(5);
				Date timeStamp = getFullDate(rs, 6);
				boolean deleted = getBoolean(rs, 7);
				int modelRunId = rs.getInt(8);
				// A NULL model run ID becomes -1.
				if (rs.wasNull())
					modelRunId = -1;
				int flags = rs.getInt(9);
				int sourceId = tsdbVersion >= 3 ? rs.getInt(10) : -1;
				Date failTime = tsdbVersion >= 4 ? getFullDate(rs, 11) : null;

				rrhandle.addRecNum(recordNum);
				CTimeSeries cts = getTimeSeriesFor(dataCollection, sdi, interval, tabsel, modelRunId);
				if (cts == null)
				{
					warning("getNewDataSince - bad SDI in database: " + sdi);
					continue;
				}
				TimedVariable tv = new TimedVariable(value);
				tv.setTime(timeStamp);
				tv.setFlags(flags);
				tv.setSourceId(sourceId);
				// The task list's delete flag decides whether the value is marked as added or as
				// deleted.
				if (!deleted)
					VarFlags.setWasAdded(tv);
				else 
					VarFlags.setWasDeleted(tv);
				cts.addSample( tv );
				cts.addTaskListRecNum(recordNum);
			}
			dataCollection.setTasklistHandle(rrhandle);
		}
		catch(SQLException ex)
		{
			System.err.println("Error reading new data: " + ex);
			ex.printStackTrace();
			throw new DbIoException("Error reading new data: " + ex);
		}
		return dataCollection;
	}

	/**
	 * Joins the task list to CP_COMP_DEPENDS on SDI, so a task record yields one row per
	 * computation depending on its series, and each series collects the IDs of the computations
	 * that depend on it.
	 */
	public DataCollection getNewDataSince_wComp(int applicationId, Date sinceTime)
		throws DbIoException
	{
		String q = "";
		
		String attrList =
			"RECORD_NUM, CP_COMP_TASKLIST.SITE_DATATYPE_ID, INTERVAL, TABLE_SELECTOR, "
			+ "VALUE, START_DATE_TIME, DELETE_FLAG, MODEL_RUN_ID, FLAGS, SOURCE_ID, FAIL_TIME, "
			+ "COMPUTATION_ID";
		DataCollection dataCollection = new DataCollection();
		q = "SELECT " + attrList 
			+ " FROM CP_COMP_TASKLIST, CP_COMP_DEPENDS "
			+ "WHERE LOADING_APPLICATION_ID = " + applicationId
			+ " AND CP_COMP_TASKLIST.SITE_DATATYPE_ID = "
			+ "CP_COMP_DEPENDS.SITE_DATATYPE_ID";
		// Records whose fail time lies within the last hour by the database clock are left out;
		// records with no fail time or an older one are read.
		q = q + " and (FAIL_TIME is null OR FAIL_TIME < current_timestamp - INTERVAL '1 hour')";
		if (sinceTime != null)
			q = q + " AND START_DATE_TIME > " + sqlDate(sinceTime);
		// Ordering by record number keeps the rows of one record next to each other, which the
		// lastRecNum check below relies on to add each record to the handle only once.
		q = q + " ORDER BY RECORD_NUM";
		RecordRangeHandle rrhandle = new RecordRangeHandle(applicationId);
		try
		{
			ResultSet rs = doQuery(q);
			int lastRecNum = -1;
			while (rs.next())
			{
				int recordNum = rs.getInt(1);
				int sdi = rs.getInt(2);
				String interval = rs.getString(3);
				String tabsel = rs.getString(4);
				double value = rs.getDouble(5);
				Date timeStamp = getFullDate(rs, 6);
				boolean deleted = getBoolean(rs, 7);
				int modelRunId = rs.getInt(8);
				if (rs.wasNull())
					modelRunId = -1;
				int flags = rs.getInt(9);
				int sourceId = rs.getInt(10);
				Date failTime = getFullDate(rs, 11);
				int compId = rs.getInt(12);

				if (recordNum != lastRecNum)
					rrhandle.addRecNum(recordNum);
				// getTimeSeriesFor creates and adds the series the first time an SDI appears, so
				// later rows for the same SDI add samples to that same series.
				CTimeSeries cts = getTimeSeriesFor(dataCollection, sdi, interval, tabsel, modelRunId);
				if (cts == null)
				{
					warning("getNewDataSince - bad SDI in database: " + sdi);
					continue;
				}
				TimedVariable tv = new TimedVariable(value);
				tv.setTime(timeStamp);
				tv.setFlags(flags);
				tv.setSourceId(sourceId);
				if (!deleted)
					VarFlags.setWasAdded(tv);
				else 
					VarFlags.setWasDeleted(tv);
				
				cts.addSample( tv );
				lastRecNum = recordNum;
				
				Logger.instance().debug3("getNewData sdi=" + cts.getSDI() + " " + tv.toString() + ", compId=" + compId);
				
				// This time series should be availble to this computation.
				cts.addDependentCompId(compId);
				cts.addTaskListRecNum(recordNum);
			}
			dataCollection.setTasklistHandle(rrhandle);
		}
		catch(SQLException ex)
		{
			System.err.println("Error reading new data: " + ex);
			ex.printStackTrace();
			throw new DbIoException("Error reading new data: " + ex);
		}
		return dataCollection;
	}

	/**
	 * Returns the array built in the constructor, not a copy.
	 */
	@Override
	public String[] getValidIntervalCodes() { return validIntervalCodes; }

	@Override
	public String[] getValidTableSelectors()
	{
		return this.validTableSelectors;
	}

	/**
	 * Label shown for the table selector, matching the statistics code values used as selectors.
	 */
	@Override
	public String getTableSelectorLabel()
	{
		return "Statistics Code";
	}

	/**
	Not implemented. Does nothing.
	*/
	@Override
	public void validateParm(int siteId, String dtcode, String interval, String tabSel, int modelId)
		throws ConstraintException, DbIoException
	{
	}

	/**
	 * Not implemented. Throws an exception
	 * @throws DbIoException in all cases
	 */
	@Override
	public int findModelId(int modelRunId)
		throws DbIoException
	{
		// Model runs are not supported here; any call ends in DbIoException.
		throw new DbIoException("Module not implemented.");
	}

	/**
	 * Not implemented. Throws an exception
	 * @throws DbIoException in all cases
	 */
	@Override
	public int findMaxModelRunId(int modelId)
		throws DbIoException
	{
		throw new DbIoException("Module not implemented.");
	}

	/**
	 * Every descriptor, without its site; an empty table gives an empty list.
	 */
	public ArrayList<DataDescriptor> listDataDescriptors()
		throws DbIoException
	{
		String q = "SELECT " + DataDescriptorAttributes +
			" FROM tsdb_data_desc";
		ArrayList<DataDescriptor> ret = new ArrayList<DataDescriptor>();
		try
		{
			ResultSet rs = doQuery(q);
			while(rs != null && rs.next())
				ret.add(rs2DataDescriptor(rs));
			return ret;
		}
		catch (SQLException ex)
		{
			String msg = "Error in listDataDescriptor: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}

	/**
	 * With needSites, each descriptor's site is looked up one at a time; a missing site leaves
	 * that descriptor's site unset without error.
	 */
	public ArrayList<DataDescriptor> listDataDescriptors(boolean needSites)
		throws DbIoException
	{
		ArrayList<DataDescriptor> ret = listDataDescriptors();
		if (needSites)
		{
			for(DataDescriptor dd : ret)
			{
				try { dd.setSite(getSiteById(dd.getSiteId())); }
				catch(NoSuchObjectException ex) {}
			}
		}
		return ret;
	}

	/**
	 * Read the Data Descriptor for a given SDI
	 * @param dataId
	 * @return the descriptor, or null if none exists
	 * @throws DbIoException
	 */
	public DataDescriptor readDataDescriptor( int dataId )
		throws DbIoException
	{
		// Runs on doQuery2's second statement rather than doQuery, so it can be called while
		// another reader is still walking a doQuery result set, as getNewDataSince does through
		// getTimeSeriesFor. Each call closes the previous doQuery2 result set. Returns null when
		// no row matches.
		String q = "SELECT " + DataDescriptorAttributes
			+ " FROM tsdb_data_desc where data_id = " + dataId;
		try
		{
			ResultSet rs = doQuery2(q);
			
			if (rs == null || !rs.next())
				return null;
			return rs2DataDescriptor(rs);
		}
		catch(SQLException ex)
		{
			String msg = "Error getting tsdb_data_desc for data_id=" + dataId 
				+ ": " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
		
	}
	
	/**
	 * Besides the stored columns, lastReadFromDb is stamped with the current time and the DataType
	 * object is resolved from data_type_id.
	 */
	DataDescriptor rs2DataDescriptor( ResultSet rs )
		throws DbIoException
	{
		try
		{
			DataDescriptor dd = new DataDescriptor(rs.getInt(1));
			dd.setSiteId(rs.getInt(2));
			dd.setTsName(rs.getString(3));
			dd.setIntervalCode(rs.getString(4));
			dd.setDurationCode(rs.getString(5));
			dd.setStatisticsCode(rs.getString(6));
			dd.setPlatformDesignator(rs.getString(7));
			dd.setDecodesSensorName(rs.getString(8));
			dd.setTableNumber(rs.getInt(9));
			dd.setUnitsAbbr(rs.getString(10));
			dd.setDescription(rs.getString(11));
			dd.setFlags(rs.getInt(12));
			dd.setDataTypeId(rs.getInt(13));
			dd.setIsNumeric(getBoolean(rs, 14));
			dd.setLastModified(getFullDate( rs, 15 ));
			dd.setLastReadFromDb(new Date());
			dd.setDataType(getDataTypeById(dd.getDataTypeId()));
			return dd;
		}
		catch(SQLException ex)
		{
			String msg = "rs2DataDescriptor: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}

	/**
	 * A data ID of -1 marks a descriptor not yet stored, which gets a new key and table number;
	 * any other ID is updated in place.
	 */
	public void writeDataDescriptor( DataDescriptor dd )
		throws DbIoException
	{
		int id = dd.getDataId();
		if (id == -1)
			createDataDescriptor(dd);
		else
			updateDataDescriptor(dd);
		
	}

	private void createDataDescriptor( DataDescriptor dd )
		throws DbIoException
	{
		dd.setDataId(getKey("tsdb_data_desc"));
		dd.setLastModified(new Date());
		
		// The highest-numbered table is reused until it holds 200 data IDs or 500,000 estimated
		// annual values; then the next number is created, or table 0 when none is recorded.
		// Example: table 3 already holding 200 IDs makes this descriptor go to a new table 4.
		TableNumber tn = this.readHighestTableNumber();
		if ( tn == null 
		  || tn.getNumDataIds() >= maxDataIdsPerTable
		  || tn.getEstAnnualValues() >= maxAnnualValuesPerTable)
		{
			tn = new TableNumber(tn==null ? 0 : (tn.getTableNumber()+1), 0, 0, new Date());
			dd.setTableNumber(tn.getTableNumber());
			
			// Call a stored procedure in the database to create both data and cdata tables.
			String suffix = this.makeDataTableSuffix(dd);
			// The stored procedure is called with the padded suffix, such as 0004 for table 4, and
			// its reply is only logged.
			String q = "select create_data_table('" + suffix + "')";
			info("Creating new data tables '" + suffix + "'");
			try
			{
				ResultSet rs = doQuery(q);
				if (rs != null && rs.next())
					info("Database Procedure Responded: " + rs.getString(1));
				else
					warning("No reply from stored procedure.");
			}
			catch (SQLException ex)
			{
				throw new DbIoException("createDataDescriptor: " + ex);
			}
		}
		else
			dd.setTableNumber(tn.getTableNumber());
		tn.setNumDataIds(tn.getNumDataIds() + 1);
		
		// The table's estimate grows by one year of values at this interval: hour is 3600 seconds,
		// giving 31,536,000 / 3600 = 8760; an interval of 0 or 1 seconds counts as 365 * 24 * 4 =
		// 35,040.
		int seconds = IntervalCodes.getIntervalSeconds(dd.getIntervalCode());
		int annualValues = seconds <= 1 ? 365 * 24 * 4 : SECONDS_PER_YEAR / seconds; 
		tn.setEstAnnualValues(tn.getEstAnnualValues() + annualValues);
		// The table-number row is written and committed before the descriptor insert, in its own
		// commit.
		writeTableNumber(tn);
		
		String q =
			"INSERT INTO tsdb_data_desc"
			+ "(data_id, site_id, ts_name, interval_code, duration_code, statistics_code, "
			+ "platform_designator, decodes_sensor_name, table_number, units_abbr, "
			+ "description, desc_flags, data_type_id, is_numeric, last_modified)"
			+ " VALUES("
			+ dd.getDataId() + ", "
			+ dd.getSiteId() + ", "
			+ sqlString(dd.getTsName()) + ", "
			+ sqlString(dd.getIntervalCode()) + ", "
			+ sqlString(dd.getDurationCode()) + ", "
			+ sqlString(dd.getStatisticsCode()) + ", "
			+ sqlString(dd.getPlatformDesignator()) + ", "
			+ sqlString(dd.getDecodesSensorName()) + ", "
			+ dd.getTableNumber() + ", "
			+ sqlString(dd.getUnitsAbbr()) + ", "
			+ sqlString(dd.getDescription()) + ", "
			+ dd.getFlags() + ", "
			+ dd.getDataTypeId() + ", "
			+ sqlBoolean(dd.getIsNumeric()) + ", "
			+ sqlDate(dd.getLastModified())
			+ ")";
		doModify(q);
		commit();
	}

	/**
	 * Every column is rewritten from the descriptor and last_modified is set to now. table_number
	 * is written as given; no stored values are moved between tables here.
	 */
	private void updateDataDescriptor( DataDescriptor dd )
		throws DbIoException
	{
		dd.setLastModified(new Date());
		String q = "UPDATE tsdb_data_desc"
			+ " SET site_id = " + dd.getSiteId()
			+ ", ts_name = " + sqlString(dd.getTsName())
			+ ", interval_code = " + sqlString(dd.getIntervalCode())
			+ ", duration_code = " + sqlString(dd.getDurationCode())
			+ ", statistics_code = " + sqlString(dd.getStatisticsCode())
			+ ", platform_designator = " + sqlString(dd.getPlatformDesignator())
			+ ", decodes_sensor_name = " + sqlString(dd.getDecodesSensorName())
			+ ", table_number = " + dd.getTableNumber()
			+ ", units_abbr = " + sqlString(dd.getUnitsAbbr())
			+ ", description = " + sqlString(dd.getDescription())
			+ ", desc_flags = " + dd.getFlags()
			+ ", data_type_id = " + dd.getDataTypeId()
			+ ", is_numeric = " + sqlBoolean(dd.getIsNumeric())
			+ ", last_modified = " + sqlDate(dd.getLastModified())
			+ " WHERE data_id = " + dd.getDataId();
		doModify(q);
		commit();
	}

	/**
	 * Returns the name of the data table in which the data for this desc is stored.
	 * @param dd
	 * @return the name of the data table
	 */
	public String makeDataTableName( DataDescriptor dd )
	{
		// Numeric descriptors use tsdb_data_ tables and text descriptors tsdb_cdata_, so table 4
		// gives tsdb_data_0004; the original-value readers and writers append _orig to this name.
		String s = dd.getIsNumeric() ? "tsdb_data_" : "tsdb_cdata_";;
		return s + makeDataTableSuffix(dd);
	}

	/**
	 * Returns the suffix added to data/cdata table names for these descriptors.
	 * @param dd
	 * @return the suffix
	 */
	public String makeDataTableSuffix( DataDescriptor dd )
	{
		// Left-pads the table number with zeros to four digits: 4 becomes 0004 and 123 becomes
		// 0123; numbers with five or more digits are used as they are.
		StringBuilder sb = new StringBuilder("" + dd.getTableNumber());
		while(sb.length() < 4)
			sb.insert(0, '0');
		return sb.toString();
	}

	/**
	 * Matches site and time series name; returns the first data_id, or -1 when none matches.
	 */
	public int lookupDataId( int siteId, String tsName )
		throws DbIoException
	{
		String q = "SELECT data_id FROM tsdb_data_desc"
			+ " WHERE site_id = " + siteId
			+ " AND ts_name = " + sqlString(tsName);
		try
		{
			ResultSet rs = doQuery(q);
			if (rs == null || !rs.next())
				return -1;
			return rs.getInt(1);
		}
		catch(SQLException ex)
		{
			String msg = "lookupDataId(" + siteId + ", '" + tsName + "') Error: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}

	/**
	 * Look for a data descriptor by the UNIQUE key fields:
	 * @param siteId site ID
	 * @param platformDesignator platform designator
	 * @param decodesSensorName decodes sensor name
	 * @return the data ID, or -1 if no such descriptor
	 * @throws DbIoException if database exception occurs.
	 */
	public int lookupDataId( int siteId, String platformDesignator, String decodesSensorName )
		throws DbIoException
	{
		String q = "SELECT data_id FROM tsdb_data_desc"
			+ " WHERE site_id = " + siteId
			+ " AND decodes_sensor_name = " + sqlString(decodesSensorName);
		// In SQL a comparison with NULL never matches, so a null designator needs IS NULL to find
		// rows whose column is NULL.
		if (platformDesignator != null)
			q += " AND platform_designator = " + sqlString(platformDesignator);
		else
			q += " AND platform_designator IS NULL";
		
		try
		{
			ResultSet rs = doQuery(q);
			if (rs == null || !rs.next())
				return -1;
			return rs.getInt(1);
		}
		catch(SQLException ex)
		{
			String msg = "lookupDataId(" + siteId + ", '" + platformDesignator 
			+ "', '" + decodesSensorName + "') Error: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}

	/**
	 * Look for a data descriptor by the UNIQUE key fields:
	 * @param siteId site ID
	 * @param dataTypeId data type ID
	 * @param intervalCode interval code
	 * @param statisticsCode statistics code
	 * @return the data ID, or -1 if no such descriptor
	 * @throws DbIoException if database exception occurs.
	 */
	public int lookupDataId( int siteId, int dataTypeId, String intervalCode, String statisticsCode )
		throws DbIoException
	{
		// All four key fields must match; returns the first data_id, or -1.
		String q = "SELECT data_id FROM tsdb_data_desc"
			+ " WHERE site_id = " + siteId
			+ " AND data_type_id = " + dataTypeId
			+ " AND interval_code = " + sqlString(intervalCode)
			+ " AND statistics_code = " + sqlString(statisticsCode);
		
		try
		{
			ResultSet rs = doQuery(q);
			if (rs == null || !rs.next())
				return -1;
			return rs.getInt(1);
		}
		catch(SQLException ex)
		{
			String msg = "lookupDataId q='" + q + "' Error: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}

	/**
	 * SELECT * is read by position as table number, data ID count, estimated annual values and
	 * creation time, so the table's column order must stay that way.
	 */
	public ArrayList<TableNumber> listTableNumbers()
		throws DbIoException
	{
		String q = "SELECT * FROM tsdb_data_tbl_numbers";
		ArrayList<TableNumber> ret = new ArrayList<TableNumber>();
		try
		{
			ResultSet rs = doQuery(q);
			while(rs != null && rs.next())
			{
				int num = rs.getInt(1);
				int ids = rs.getInt(2);
				int anv = rs.getInt(3);
				Date ct = getFullDate(rs,4);
				ret.add(new TableNumber(num,ids,anv,ct));
			}
		}
		catch (SQLException ex)
		{
			String msg = "listTableNumbers: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
		return ret;
	}

	/**
	 * On an empty table max() still returns one row holding NULL, which getInt reads as 0; the
	 * lookup of table 0 then finds nothing and null is returned, which createDataDescriptor treats
	 * as a cue to start at table 0.
	 */
	public TableNumber readHighestTableNumber()
		throws DbIoException
	{
		// Find the highest numbered table:
		String q = "SELECT max(table_number) from tsdb_data_tbl_numbers";
		try
		{
			ResultSet rs = doQuery(q);
			if (rs == null || !rs.next())
			{
				debug("No existing data tables!");
				return null;
			}
			int tn = rs.getInt(1);
			debug("Max table num is " + tn);
			q = "SELECT * FROM tsdb_data_tbl_numbers WHERE table_number = " + tn;
			rs = doQuery(q);
			if (rs == null || !rs.next())
			{
				warning("Can't read info for table " + tn);
				return null;
			}
			int num = rs.getInt(1);
			int ids = rs.getInt(2);
			int anv = rs.getInt(3);
			Date ct = getFullDate(rs,4);
			debug("Success in reading TableNumber(" + num
				+ ", " + ids
				+ ", " + anv
				+ ", " + ct + ")");
			return new TableNumber(num,ids,anv,ct);
		}
		catch (SQLException ex)
		{
			String msg = "readHighestTableNumber: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}

	/**
	 * Updates the row for this number when one exists, otherwise inserts it; either way the change
	 * is committed.
	 */
	public void writeTableNumber( TableNumber tableNumber )
		throws DbIoException
	{
		String q = "SELECT table_number "
			+ " FROM tsdb_data_tbl_numbers"
			+ " WHERE table_number = " + tableNumber.getTableNumber();
		try
		{
			ResultSet rs = doQuery(q);
			if (rs != null && rs.next())
			{
				// Table on file. UPDATE
				q = "UPDATE tsdb_data_tbl_numbers SET num_data_ids = "
					+ tableNumber.getNumDataIds() 
					+ ", est_annual_values = " + tableNumber.getEstAnnualValues()
					+ ", creation_time = " + sqlDate(tableNumber.getCreationTime())
					+ " WHERE table_number = " + tableNumber.getTableNumber();
			}
			else
			{
				q = "INSERT INTO tsdb_data_tbl_numbers VALUES("
					+ tableNumber.getTableNumber() + ", "
					+ tableNumber.getNumDataIds() + ", "
					+ tableNumber.getEstAnnualValues() + ", "
					+ sqlDate(tableNumber.getCreationTime())
					+ ")";
			}
			doModify(q);
			commit();
		}
		catch (SQLException ex)
		{
			String msg = "writeTableNumber: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}

	/**
	 * The cache is checked first; a miss queries tsdb_data_source and stores the result. No row
	 * gives null, which is not cached, so a later call queries again.
	 */
	public TsdbDataSource readTsdbDataSource( int sourceId )
		throws DbIoException
	{
		TsdbDataSource ret = sourceMap.get(new Integer(sourceId));
		if (ret != null)
			return ret;
		
		String q = "SELECT * FROM tsdb_data_source WHERE source_id = " + sourceId;
		try
		{
			ResultSet rs = doQuery(q);
			if (rs == null || !rs.next())
			{
				debug("No existing data source with ID=" + sourceId);
				return null;
			}
			
			int appId = rs.getInt(2);
			
			String s = rs.getString(3);
			// An empty or NULL method code falls back to MethodCode.Unknown's code.
			char methodCode = (s != null && s.length() != 0) ? s.charAt(0) : MethodCode.Unknown.getCode();
			
			String subName = rs.getString(4);
			int compId = rs.getInt(5);
			
			ret = new TsdbDataSource(sourceId, appId, methodCode, subName, compId);
			
			try
			{
				// The display name is the application name, a dash and the method code; an
				// application that cannot be found is logged and leaves the name unset.
				CompAppInfo cai = this.getComputationApp(appId);
				if (cai != null)
					ret.setAppNameMethodCode(cai.getAppName() + "-" + methodCode);
			}
			catch(NoSuchObjectException ex)
			{
				String msg = "readTsdbDataSource(" + sourceId + "): " + ex;
				logger.warning(msg);
			}
			
			sourceMap.put(new Integer(sourceId), ret);
			return ret;
		}
		catch(SQLException ex)
		{
			String msg = "readTsdbDataSource(" + sourceId + "): " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}

	/**
	 * Lookup order: by application and computation when compId is not -1, then by application,
	 * method code and sub-name, and finally a new source is written and returned with its newly
	 * assigned key.
	 */
	public TsdbDataSource getTsdbDataSource( int appId, char methodCode, String subName, int compId )
		throws DbIoException
	{
		try
		{
			if (compId != -1)
			{
				String q = "SELECT source_id FROM tsdb_data_source"
					+ " WHERE loading_application_id = " + appId
					+ " AND computation_id = " + compId;
				ResultSet rs = doQuery(q);
				if (rs != null && rs.next())
				{
					int sourceId = rs.getInt(1);
					return readTsdbDataSource(sourceId);
				}
			}
			
			// If we got here no computation with given ID on file. Look for a data source that matches:
			// 1. the application ID 
			// 2. the method code
			// 3. the sub-name
			// If none matches, then make a new tsdb_data_source.
			
			String q = "SELECT source_id FROM tsdb_data_source"
				+ " WHERE loading_application_id = " + appId
				+ " AND method_code = " + sqlString("" + methodCode)
				+ " AND sub_name = " + sqlString(subName);
			ResultSet rs = doQuery(q);
			if (rs != null && rs.next())
			{
				int sourceId = rs.getInt(1);
				return readTsdbDataSource(sourceId);
			}
			// Created with source ID -1 so writeTsdbDataSource inserts it and assigns the key.
			TsdbDataSource tds = new TsdbDataSource(-1, appId, methodCode, subName, compId);
			this.writeTsdbDataSource(tds);
			return tds;
		}
		catch(SQLException ex)
		{
			String msg = "getTsdbDataSource: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}

	/**
	 * -1 means new: a key is taken from getKey and a row inserted in column order id, application,
	 * method code, sub-name, computation. Otherwise the row for this source ID is overwritten.
	 * Committed either way.
	 */
	public void writeTsdbDataSource( TsdbDataSource tds )
		throws DbIoException
	{
		int sourceId = tds.getSourceId();
		String q = "";
		
		if (sourceId == -1)
		{
			tds.setSourceId(getKey("tsdb_data_source"));
			q = "INSERT INTO tsdb_data_source VALUES("
				+ tds.getSourceId() + ", "
				+ tds.getAppId() + ", "
				+ sqlString("" + tds.getMethodCode()) + ", "
				+ sqlString(tds.getSubName()) + ", "
				+ tds.getCompId() + ")";
		}
		
		else
		{
			q = "UPDATE tsdb_data_source"
				+ " SET loading_application_id = " + tds.getAppId()
				+ ", method_code = " + sqlString("" + tds.getMethodCode())
				+ ", sub_name = " + sqlString(tds.getSubName())
				+ ", computation_id = " + tds.getCompId()
				+ " WHERE source_id = " + sourceId;
		}
		doModify(q);
		commit();
	}

	/**
	 * Reads every row directly from the table; sourceMap is neither consulted nor filled.
	 */
	public ArrayList<TsdbDataSource> listDataSources()
		throws DbIoException
	{
		ArrayList<TsdbDataSource> ret = new ArrayList<TsdbDataSource>();
		try
		{
			String q = "select * from tsdb_data_source";
			ResultSet rs = doQuery(q);
			while(rs != null && rs.next())
			{
				int sourceId = rs.getInt(1);
				int appId = rs.getInt(2);
				String s = rs.getString(3);
				char methodCode = (s != null && s.length() != 0) ? s.charAt(0) : MethodCode.Unknown.getCode();
				String subName = rs.getString(4);
				int compId = rs.getInt(5);
				
				ret.add(new TsdbDataSource(sourceId, appId, methodCode, subName, compId));
			}
			return ret;
		}
		catch (SQLException ex)
		{
			String msg = "readDataSources: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}

	}
	
	/**
	 * Sources for computations use the Computed method code, with the computation's name as
	 * sub-name and its ID as computation ID.
	 */
	@Override
	public int getDataSourceId(int appId, DbComputation comp) throws DbIoException
	{
		// The source is found by computation id, else by the computation's name as sub-name;
		// the lookup makes one named after the computation when none matches.
		TsdbDataSource ds = getTsdbDataSource(appId, MethodCode.Computed.getCode(), comp.getName(), comp.getId());
		if (ds == null)
		{
			ds = new TsdbDataSource(-1, 
				appId, MethodCode.Computed.getCode(), comp.getName(), comp.getId());
			writeTsdbDataSource(ds);
		}
		
		return ds.getSourceId();
	}
	
	/**
	 * Tells callers that createSDI may add new descriptors.
	 */
	@Override
	public boolean canCreateSDI()
	{
		return true;
	}
	
	/**
	 * Site lookups go through siteHelper, built on first use.
	 */
	public Site getSiteById(int id)
		throws DbIoException, NoSuchObjectException
	{
		if (siteHelper == null)
			siteHelper = new SiteHelper(this);
		return siteHelper.getSiteById(id);
	}
	
	/**
	 * Creates a new Time Series Data Descriptor for this site/dataType/interval/stat combination.
	 * Stores it in the database.
	 * @param parm the computation parm supplying interval and table selector
	 * @param siteId an existing site
	 * @param dtcode an existing data type.
	 * @param suffix description suffix, e.g. "Computed SDI"
	 * @param tsName time series name, or null to build one
	 * @return the new SDI
	 * @throws DbIoException
	 * @throws NoSuchObjectException 
	 */
	@Override
	public int createSDI( DbCompParm parm, int siteId, String dtcode, String suffix, String tsName )
		throws DbIoException, NoSuchObjectException
	{
		// The site and data type must already exist; getSiteById or lookupDataType fail first
		// otherwise.
		DataDescriptor dd = new DataDescriptor();
		Site site = getSiteById(siteId);
		DataType dt = lookupDataType(dtcode);
		
		dd.setSiteId(siteId);
		dd.setDataType(dt);
		if (tsName != null)
			dd.setTsName(tsName);
		else
			dd.setTsName(dtcode + "-" + parm.getInterval() + "-" + parm.getTableSelector());
		dd.setIntervalCode(parm.getInterval());
		// The duration code is set equal to the interval code.
		dd.setDurationCode(parm.getInterval());
		dd.setStatisticsCode(parm.getTableSelector());

		dd.setUnitsAbbr(getDefaultUnits(dt));
		// The suffix is appended right after the interval, so callers supply their own separator.
		dd.setDescription(dtcode + " at " + site.getDisplayName() + ", " 
			+ parm.getInterval() + suffix);
		dd.setFlags(0);
		// New descriptors are numeric, so they go to a tsdb_data_ table; writeDataDescriptor
		// stores them and the assigned data ID is copied into the parm.
		dd.setIsNumeric(true);

		writeDataDescriptor(dd);
		
		parm.setSiteDataTypeId(dd.getDataId());
		return dd.getDataId();
	}

	/**
	 * Units come from the data type's presentation in the group named tsdb; "unknown" is returned
	 * when there is none or on any error.
	 */
	public String getDefaultUnits(DataType dt)
	{
		String q = "SELECT unitabbr from DataPresentation, PresentationGroup "
			+ "WHERE DataTypeId = " + dt.getId()
			+ " AND DataPresentation.groupid = PresentationGroup.id"
			+ " AND PresentationGroup.name = 'tsdb'";
		try
		{
			ResultSet rs = doQuery(q);
			if (rs == null || !rs.next())
				return "unknown";
			else
				return rs.getString(1);
		}
		catch (Exception ex)
		{
			String msg = "getDefaultUnits: " + ex;
			logger.warning(msg);
			return "unknown";
		}
	}

	/**
	 * A site ID of -1 lists data types for every site. The first element is a header row whose
	 * last label comes from getTableSelectorLabel; rows are distinct and sorted by data type code.
	 */
	@Override
	public ArrayList<String[]> getDataTypesForSite(int siteId)
		throws DbIoException
	{
		String q = "SELECT DISTINCT datatype.code, tsdb_data_desc.ts_name, "
			+ "tsdb_data_desc.interval_code, tsdb_data_desc.statistics_code "
			+ "FROM tsdb_data_desc, datatype WHERE ";
		if (siteId != -1)
			q += "tsdb_data_desc.site_id = " + siteId + " AND ";
		q += "tsdb_data_desc.data_type_id = datatype.id "
			+ "ORDER BY datatype.code";
		
		String header[] = new String[4];
		header[0] = "DataType";
		header[1] = "Name";
		header[2] = "Interval";
		header[3] = getTableSelectorLabel();
		
		ArrayList<String[]> ret = new ArrayList<String[]>();
		ret.add(header);
		
		try
		{
			ResultSet rs = doQuery(q);
			while (rs != null && rs.next())
			{
				String dt[] = new String[4];
				dt[0] = rs.getString(1);
				dt[1] = rs.getString(2);
				dt[2] = rs.getString(3);
				dt[3] = rs.getString(4);
				System.out.println("Adding data type " + dt[0]);
				ret.add(dt);
			}
			System.out.println("Returning " + ret.size() + " data types.");
			return ret;
		}
		catch (SQLException ex)
		{
			System.out.println(ex);
			ex.printStackTrace();
			throw new DbIoException("getDataTypesForSite(" + siteId + "): " + ex);
		}
	}

	/**
	 * Uses its own statement, closed in the finally block, leaving the shared query statements
	 * alone. The standard is matched case-insensitively; on error whatever codes were read are
	 * still returned, sorted.
	 */
	public String[] getDataTypesByStandard( String dataTypeStandard )
	{
		ArrayList<String> ret = new ArrayList<String>();
		String q = "SELECT code FROM DataType where lower(standard) = lower(" + sqlString(dataTypeStandard) + ")";
		Statement stmt = null;
		try
		{
			stmt = conn.createStatement();
			debug("getDataTypesByStandard '" + q + "'");
			ResultSet rs = stmt.executeQuery(q);
			while (rs != null && rs.next())
				ret.add(rs.getString(1));
		}
		catch (SQLException ex)
		{
			String msg = "SQL Error in query '" + q + "': " + ex;
			warning(msg);
		}
		finally
		{
			try
			{
				if (stmt != null) stmt.close();
			}
			catch(Exception ex) {}
		}

		String retString[] = new String[ret.size()];
		int x=0;
		for(String code : ret)
			retString[x++] = code;
		Arrays.sort(retString);
		return retString;
	}

	/**
	 * Counts and returns the number of values stored for this ts descriptor.
	 * @param dd the time series descriptor
	 * @return the number of values.
	 */
	public int getNumValues(DataDescriptor dd)
	{
		// Value counts, date ranges, source lookups, deletion, unit conversion and severity names
		// for descriptors are all handled by tsDefinitionHelper.
		return tsDefinitionHelper.getNumValues(dd);
	}
	
	/**
	 * @param dd the time series descriptor
	 * @return earliest date for which we have a value, or null if no data.
	 */
	public Date getEarliestDataDate(DataDescriptor dd)
	{
		return tsDefinitionHelper.getEarliestDataDate(dd);
	}

	/**
	 * @param dd the time series descriptor
	 * @return latest date for which we have a value, or null if no data.
	 */
	public Date getLatestDataDate(DataDescriptor dd)
	{
		return tsDefinitionHelper.getLatestDataDate(dd);
	}

	public int getSourceIdAt(DataDescriptor dd, Date t)
	{
		return tsDefinitionHelper.getSourceIdAt(dd, t);
	}

	/**
	 * Deletes the ts descriptor along with any data values or alarm limits.
	 * @param dd the TS descriptor
	 */
	public void deleteDataDescriptor(DataDescriptor dd)
		throws DbIoException
	{
		tsDefinitionHelper.deleteDataDescriptor(dd);
	}

	public String getComputedFrom(DataDescriptor dd)
	{
		return tsDefinitionHelper.getComputedFrom(dd);
	}

	public void convertEngUnits(DataDescriptor dd, String oldEngUnits)
		throws DbIoException
	{
		tsDefinitionHelper.convertEngUnits(dd, oldEngUnits);
	}

	public ArrayList<String> getSeverityNames()
	{
		return tsDefinitionHelper.getSeverityNames();
	}

	public String getSeverityNameById(int id)
	{
		return tsDefinitionHelper.getSeverityNameById(id);
	}

	public int getSeverityIdByName(String name)
	{
		return tsDefinitionHelper.getSeverityIdByName(name);
	}
	
	// Limit Tables Operations
	public Limits readLimits(int dataId) throws DbIoException
	{
		// Limit and seasonal-property reads and writes are handled by limitsHelper.
		return limitsHelper.readLimits(dataId);
	}
	
	// Limit Tables Operations
	public ArrayList<Limits> readAllLimits(int dataId) throws DbIoException
	{
		return limitsHelper.readAllLimits(dataId);
	}
	
	// Seasonal Alarming Limits Tables Operations
	public Properties readSeasonProperty() throws DbIoException
	{
		return limitsHelper.readSeasonProperty();
	}
	
	// Seasonal Alarming Limits Tables Operations
	public void writeSeasonProperty(Properties prop) throws DbIoException
	{
		limitsHelper.writeSeasonProperty(prop);
	}
	
	// Seasonal Alarming Limits Tables Operations
	public void writeLimits(Limits limits, DataDescriptor dd) throws DbIoException
	{
		limitsHelper.writeLimits(limits, dd);
	}
	
	// Seasonal Alarming Limits Tables Operations
	public void writeLimits(ArrayList<Limits> limitsArray, DataDescriptor dd) throws DbIoException
	{
		limitsHelper.writeLimits(limitsArray, dd);
	}	
	
	// Seasonal Alarming Limits Tables Operations
	public void deleteLimits(int ddId) throws DbIoException
	{
		limitsHelper.deleteLimits(ddId);
	}
	
	/**
	 * Group reads and writes go through groupHelper, built on first use.
	 */
	public ArrayList<TsGroup> getTsGroupList(String groupTypes) throws DbIoException
	{
		if (groupHelper == null)
			groupHelper = new GroupHelper(this);
		return groupHelper.getTsGroupList(groupTypes);
	}
	
	/**
	 * TsGroup elements are copied into a list of the base group type; a null list from the helper
	 * passes through as null.
	 */
	@Override
	public ArrayList<TimeSeriesGroup> getTimeSeriesGroupList(String groupTypes) throws DbIoException
	{
		ArrayList<TsGroup> tsgl = getTsGroupList(groupTypes);
		if (tsgl == null)
			return null;
		ArrayList<TimeSeriesGroup> ret = new ArrayList<TimeSeriesGroup>();
		for(TsGroup g : tsgl)
			ret.add(g);
		return ret;
	}
	
	/**
	 * A missing group or any failure gives an empty string; failures are logged.
	 */
	@Override
	public String getTimeSeriesGroupName(int groupId)
	{
		if (groupHelper == null)
			groupHelper = new GroupHelper(this);
		try
		{
			TsGroup grp = groupHelper.getTsGroupById(groupId);
			if (grp == null)
				return "";
			
			return grp.getGroupName();
		}
		catch(Exception ex)
		{
			failure("Cannot read group name for id=" + groupId + ": " + ex);
			return "";
		}
	}
	
	/**
	 * Returns -1 for a null name, a missing group or any failure.
	 */
	@Override
	public int getTimeSeriesGroupId(String groupName)
	{
		if (groupName == null)
			return -1;
		try
		{
			TsGroup grp = getTsGroupByName(groupName);
			if (grp == null)
				return -1;
			
			return grp.getGroupId();
		}
		catch(Exception ex)
		{
			failure("Cannot read group ID for '" + groupName + "': " + ex);
			return -1;
		}
	}
	
	public TsGroup getTsGroupByName(String grpName) throws DbIoException
	{
		if (groupHelper == null)
			groupHelper = new GroupHelper(this);
		return groupHelper.getTsGroupByName(grpName);
	}
	
	public void readTsGroupMembers(TsGroup group) throws DbIoException
	{
		if (groupHelper == null)
			groupHelper = new GroupHelper(this);
		groupHelper.readTsGroupMembers(group);
	}
	
	public void writeTsGroup(TsGroup group) throws DbIoException
	{
		if (groupHelper == null)
			groupHelper = new GroupHelper(this);
		// The ID is captured before the write. Only a group that already had an ID can be named by
		// computation parms, so dependencies are rebuilt only then, for each computation with a
		// parm naming this group.
		int id = group.getGroupId();
		groupHelper.writeTsGroup(group);
		
		// Since we have overridden writeComputation to set comp depends, we must
		// create and save dependencies for all computations that use this group.
		if (id != -1)
		{
			String q = "SELECT DISTINCT COMPUTATION_ID FROM CP_COMP_TS_PARM WHERE GROUP_ID = "
				+ id;
			try
			{
				// Computation IDs are read fully into a list before writeCompDepends issues its
				// own statements.
				ArrayList<Integer> compIds = new ArrayList<Integer>();
				ResultSet rs = doQuery(q);
				while(rs.next())
					compIds.add(rs.getInt(1));
				for(Integer compId : compIds)
				{
					try
					{
						DbComputation comp = getComputationById(compId);
						writeCompDepends(comp);
					}
					catch(NoSuchObjectException ex) {}
				}
			}
			catch(SQLException ex)
			{
				String msg = " Error setting comp-dependencies: " + ex;
				warning(msg);
				throw new DbIoException(msg);
			}
		}
	}
	
	/**
	 * Delete a group matching the ID field.
	 * @param groupId
	 * @throws DbIoException
	 */
	public void deleteTsGroup(int groupId) throws DbIoException
	{
		if (groupHelper == null)
			groupHelper = new GroupHelper(this);
		// After the helper deletes the group, parms that named it are reset to group -1 and
		// dependencies rebuilt, so those parms fall back to their own SDI, if they have one.
		groupHelper.deleteTsGroup(groupId);
		
		// Since we have overridden writeComputation to set comp depends, we must
		// create and save dependencies for all computations that use this group.
		if (groupId == -1)
			return;
		if (groupId != -1)
		{
			String q = "SELECT DISTINCT COMPUTATION_ID FROM CP_COMP_TS_PARM WHERE GROUP_ID = "
				+ groupId;
			try
			{
				ArrayList<Integer> compIds = new ArrayList<Integer>();
				ResultSet rs = doQuery(q);
				while (rs.next())
					compIds.add(rs.getInt(1));
				// Runs before the computations are reloaded, so getComputationById returns parms
				// that no longer name the deleted group.
				q = "UPDATE CP_COMP_TS_PARM SET GROUP_ID = -1 WHERE GROUP_ID = " + groupId;
				doModify(q);
				for(Integer compId : compIds)
				{
					try
					{
						DbComputation comp = getComputationById(compId);
						writeCompDepends(comp);
					}
					catch(NoSuchObjectException ex) {}
				}
			}
			catch(SQLException ex)
			{
				String msg = " Error re-setting comp-dependencies: " + ex;
				warning(msg);
				throw new DbIoException(msg);
			}
		}
		
	}
	
	/**
	Given a group, returns a list of any TS descriptors that match the group's criteria.
	@param tsGroup
	@return the list.
	@throws DbIoException if there is an error on DB read.
	*/
	public ArrayList<DataDescriptor> expandTsGroupDescriptors(TsGroup tsGroup) 
		throws DbIoException
	{
		if (groupHelper == null)
			groupHelper = new GroupHelper(this);
		// Finding the descriptors that match a group's criteria is done by groupHelper.
		return groupHelper.expandTsGroupDescriptors(tsGroup);
	}

   /**
    * Returns a single space when the source ID is -1, the source cannot be found, or reading it
    * fails.
    */
   public String getDisplaySource(int sourceId)
   {
        String sourceToDisplay = " ";
        if (sourceId != -1)
        {
            try
            {
                TsdbDataSource dataSource = readTsdbDataSource( sourceId);
                if (dataSource != null)
                {
                    sourceToDisplay = dataSource.getAppNameMethodCode();
                }
            }
            catch (TsdbException ex) 
            {
                String msg = "Error getting source value for source id = " + sourceId + ": " + ex;
                warning(msg);
            }
        }

        return sourceToDisplay;
   }

    /**
     * A blank or null name gives 0; an unknown name or any database error ends with
     * BadConnectException.
     */
    public int getAppIdByName( String appName ) throws BadConnectException
    {
    	if (appName == null || appName.trim().length() == 0)
    		return 0;
        String q = "SELECT LOADING_APPLICATION_ID FROM HDB_LOADING_APPLICATION WHERE LOADING_APPLICATION_NAME = "
            + sqlString(appName);

        try
        {
            ResultSet rs = doQuery(q);
            if (!rs.next())
            {
                String msg = "Invalid application name '" + appName + "'";
                throw new BadConnectException( msg );
            }
            int appId = rs.getInt(1);
            info("Get Id for app name '" + appName + "' appId=" + appId);
            return appId;
        }
        catch (SQLException ex)
        {
            String msg = " Cannot determine app ID: " + ex;
            warning(msg);
            throw new BadConnectException(msg);
        }
        catch (DbIoException ex)
        {
            String msg = " Cannot determine app ID: " + ex;
            warning(msg);
            throw new BadConnectException("" + ex);
        }

    }
    
    /**
     * Auto-create exclusion records are read, saved and deleted through autoCreateHelper.
     */
    public ArrayList<AutoCreateExclude> getAutoCreateExcludeList() throws DbIoException
    {
    	return autoCreateHelper.getAutoCreateExcludeList();
    }

    public void saveAutoCreteExclude(AutoCreateExclude autoCreateExclude) throws DbIoException
    {
    	autoCreateHelper.saveAutoCreteExclude(autoCreateExclude);
    }

    public void deleteAutoCreateExclude(int recId) throws DbIoException
    {
    	autoCreateHelper.deleteAutoCreateExclude(recId);
    }

    /**
     * Formatting flags as limit or revision text is done by DataFlag.
     */
    @Override
    public String flags2LimitCodes(int flags)
    {
    	return DataFlag.getLimitToDisplay(flags);
    }

    @Override
    public String flags2RevisionCodes(int flags)
    {
    	return DataFlag.getRevisionToDisplay(flags);
    }
   
   /**
    * A unit whose family is already set is returned without a query; otherwise name, family and
    * measures are filled from the EngineeringUnit table when a row exists. SQL errors are logged
    * and the unit returned as it is.
    */
   public EngineeringUnit readEngineeringUnit( String abbr ) throws DbIoException
   {
	   EngineeringUnit eu = EngineeringUnit.getEngineeringUnit(abbr);
	   if (eu.getFamily() != null)
		   return eu;

	   String q = "SELECT name, family, measures FROM EngineeringUnit WHERE unitAbbr = "
		   + sqlString(abbr);
   	try {
   		ResultSet rs = doQuery(q);
   		if (rs != null && rs.next())
   		{
   			eu.setName(rs.getString(1));
   			eu.setFamily(rs.getString(2));
   			eu.setMeasures(rs.getString(3));
   		}
   	}
   	catch(SQLException ex)
   	{
   		String msg = "readEngineeringUnit: " + ex;
   		logger.warning(msg);
   	}
	   return eu;
   }

	/** @return a Tempest comp filter. */
	@Override
	public TempestCompFilter getCompFilter()
	{
		// A new filter is built on every call, sharing this instance's limitsHelper.
		return new TempestCompFilter(limitsHelper); 
	}
	
	/**
	 * Alarm actions go through alarmsHelper, severities through severityHelper, and alarm
	 * assertions and history through alarmAssertionHelper.
	 */
	public ArrayList<AlarmAction> getAlarmActionList() throws DbIoException
	{
		return alarmsHelper.getAlarmActionList();
	}
	
	public AlarmAction getAlarmActionById(int actionId) throws DbIoException
	{
		return alarmsHelper.getAlarmActionById(actionId);
	}
	
	public void writeAlarmAction(AlarmAction alarmAction) throws DbIoException
	{
		alarmsHelper.writeAlarmAction(alarmAction);
	}
	
	public void deleteAlarmAction(int actionId) throws DbIoException
	{
		alarmsHelper.deleteAlarmAction(actionId);
	}

	public ArrayList<Severity> getSeverityList() throws DbIoException
	{
		return severityHelper.getSeverityList();
	}
	
	public Severity getSeverityById(int severityId) throws DbIoException
	{
		return severityHelper.getSeverityById(severityId);
	}
	
	public void writeSeverity(Severity severity) throws DbIoException
	{
		severityHelper.writeSeverity(severity);
	}
	
	public void deleteSeverity(int severityId) throws DbIoException
	{
		severityHelper.deleteSeverity(severityId);
	}
	
	public String findTSUsingSeverityId(int severityId)
	{
		return severityHelper.findTSUsingSeverityId(severityId);
	}
	
	public ArrayList<AlarmAssertion> getAlarmAssertionList(Date from, Date to, boolean historical) throws DbIoException
	{
		return alarmAssertionHelper.getAlarmAssertionList(from, to, historical);
	}
	
	public void updateAlarmAssertion(int dataId, int sourceId, String comment) throws DbIoException
	{
		alarmAssertionHelper.updateAlarmAssertion(dataId, sourceId, comment);
	}
	
	public void updateAlarmHistory(int dataId, int sourceId, String comment) throws DbIoException
	{
		alarmAssertionHelper.updateAlarmHistory(dataId, sourceId, comment);
	}	
	public void writeAlarmAssertion(AlarmAssertion aa) throws DbIoException
	{
		alarmAssertionHelper.writeAlarmAssertion(aa);
	}
	
	public void writeAlarmHistory(AlarmAssertion aa) throws DbIoException
	{
		alarmAssertionHelper.writeAlarmHistory(aa);
	}	
	
	public AlarmAssertion readAlarmAssertion(int dataId, int sourceId) throws DbIoException, SQLException
	{
		return alarmAssertionHelper.readAlarmAssertion(dataId, sourceId);
	}
	
	public AlarmAssertion readAlarmHistory(int dataId, int sourceId) throws DbIoException, SQLException
	{
		return alarmAssertionHelper.readAlarmHistory(dataId, sourceId);
	}	
	
	public void deleteAlarmAssertion(int dataId, int sourceId) throws DbIoException
	{
		alarmAssertionHelper.deleteAlarmAssertion(dataId, sourceId);
	}
	public boolean findAlarmAssertionByDataId(int dataId)
	{
		return alarmAssertionHelper.findAlarmAssertionByDataId(dataId);
	}
	
	public String findAlarmAssertionBySeverityId(int severityId)
	{
		return alarmAssertionHelper.findAlarmAssertionBySeverityId(severityId);
	}
	
	/**
	 * Returns null when the enum name is unknown or on any exception, which is printed. Values
	 * already defined are skipped, and each value's sort number is set after it is added.
	 */
	public DbEnum readDbEnum(String enumName)
	{
		String q = "SELECT id, defaultvalue FROM Enum WHERE name = " + sqlString(enumName);
		try
		{
			ResultSet rs = doQuery(q);
			if (rs == null || !rs.next())
				return null;
			DbEnum de = new DbEnum(enumName);
			int id = rs.getInt(1);
			de.setId(id);
			de.setDefault(rs.getString(2));
			
			q = "SELECT enumValue, description, execClass, editClass, sortNumber "
				+ "FROM EnumValue WHERE EnumID = " + id;
			rs = doQuery(q);
			while(rs != null && rs.next())
			{
				String enumValue = rs.getString(1);
				String description = rs.getString(2);
				String execClass = rs.getString(3);
				String editClass = rs.getString(4);
				int sn = rs.getInt(5);
				try
				{
					EnumValue ev = de.addValue(enumValue, description, execClass, editClass);
					ev.sortNumber = sn;
				}
				catch(ValueAlreadyDefinedException ex) {}
			}
			return de;
		}
		catch(Exception ex)
		{
			String msg = "readDbEnum: " + ex;
			System.err.println(msg);
			ex.printStackTrace(System.err);
			return null;
		}
	}
	
	
   /**
    * Returns the platform ID for the descriptor's site and platform designator.
    */
   public int getPlatformId(DataDescriptor dd) throws DbIoException
   {
   	// The platform is found from the descriptor's site and platform designator through
   	// platformHelper, built on first use.
   	if (platformHelper == null)
   		platformHelper = new PlatformHelper(this);
   	
   	return platformHelper.getPlatformIdBySite(dd.getSiteId(), dd.getPlatformDesignator());
   }
   
	public String getDcpAddress( int platformId )
		throws DbIoException
	{
   	if (platformHelper == null)
   		platformHelper = new PlatformHelper(this);
   	
   	return platformHelper.getDcpAddress(platformId);
	}
	
	@Override
	public ArrayList<DbComputation> listComputations(CompFilter filter)
		throws DbIoException
	{
		// Older versions use the base listing; from version 5 computations are found through
		// CP_COMP_DEPENDS joined to descriptors, so site, data type and interval can be filtered
		// in SQL.
		if (tsdbVersion < 5) // Older database versions use the base implementation.
			return super.listComputations(filter);

		ArrayList<DbComputation> ret = new ArrayList<DbComputation>();

		// Join with TSDB_DATA_DESC to filter on site, data type and interval.
		String q = "SELECT DISTINCT " + compTableColumns
			+ " FROM CP_COMP_DEPENDS, TSDB_DATA_DESC, CP_COMPUTATION "
			+ "WHERE CP_COMP_DEPENDS.SITE_DATATYPE_ID = TSDB_DATA_DESC.DATA_ID "
			+ "AND CP_COMP_DEPENDS.COMPUTATION_ID = CP_COMPUTATION.COMPUTATION_ID ";
		// Each filter field not equal to -1 adds one condition. The interval condition comes last
		// and ends without a trailing space, so any clause added after it needs a leading space.
		int procId = filter.getProcessId();
		if (procId != -1)
			q += "AND CP_COMPUTATION.LOADING_APPLICATION_ID = " + procId + " ";
		int algoId = filter.getAlgoId();
		if (algoId != -1)
			q += "AND CP_COMPUTATION.ALGORITHM_ID = " + algoId + " ";
		int siteId = filter.getSiteId();
		if (siteId != -1)
			q += "AND TSDB_DATA_DESC.SITE_ID = " + siteId + " ";
		int dtId = filter.getDataTypeId();
		if (dtId != -1)
			q += "AND TSDB_DATA_DESC.DATA_TYPE_ID = " + dtId + " ";
		String intv = filter.getIntervalCode();
		if (intv != null && intv.length() != 0)
			q += "AND TSDB_DATA_DESC.INTERVAL_CODE = " + sqlString(intv);

		try
		{
			ResultSet rs = doQuery(q);
			int n = 0;
			while (rs.next())
			{
				// DISTINCT in the query keeps a computation depending on many series from
				// appearing more than once.
				ret.add(rs2comp(rs));
				n++;
			}
			if (n == 0)
				return ret;

			// Rows are then checked with filter.passes, and failures removed through the iterator.
			Iterator<DbComputation> cit = ret.iterator();
			while(cit.hasNext())
			{
				DbComputation comp = cit.next();
				if (!filter.passes(comp))
					cit.remove();
			}

			// Algorithm objects and application names are not filled in. Do it here.
			String appQ = "select loading_application_id, loading_application_name"
				+ " from hdb_loading_application";
			rs = doQuery(appQ);
	
			// Application names are loaded once into a map rather than queried per computation; an
			// application ID missing from the map gives a null name.
			HashMap<Integer,String> procNames = new HashMap<Integer,String>();
			while(rs.next())
				procNames.put(new Integer(rs.getInt(1)), rs.getString(2));
			
			for(DbComputation comp : ret)
			{
				algoId = comp.getAlgorithmId();
				if(algoId != -1)
				{
					try
					{
						comp.setAlgorithm(getAlgorithmById(algoId));
					}
					catch(NoSuchObjectException ex)
					{
						warning("Computation '" + comp.getName() + "' with algo ID=" + algoId
							+ " -- cannot find matching algorithm.");
					}
				}
				int appId = comp.getAppId();
				if (appId != -1)
					comp.setApplicationName(procNames.get(new Integer(appId)));
			}
		
			// fillCompSubordinates runs last, once the algorithm and application name are set.
			for(DbComputation comp : ret)
				fillCompSubordinates(comp);
			return ret;
		}
		catch (SQLException ex)
		{
			String msg = "Error listing computations: " + ex;
			warning(msg);
			throw new DbIoException(msg);
		}
	}
	
	@Override
	public void applyComputationFilter(ArrayList<DbComputation> comps, CompFilter filter)
		throws DbIoException
	{
		// Index-based removal: i advances only when the computation is kept, so no element is
		// skipped after a removal.
		for(int i=0; i<comps.size(); )
		{
			DbComputation comp = comps.get(i);
			if (filter.passes(comp))
				i++;
			else
				comps.remove(i);
		}
		
		int siteId = filter.getSiteId();
		int dataTypeId = filter.getDataTypeId();
		// With no computations left, or neither site nor data type set, the second pass is
		// skipped.
		if (comps.size() == 0 || (siteId == -1 && dataTypeId == -1)) 
			return; // No additional filters requested by site/data-type
		String q = "SELECT data_id FROM tsdb_data_desc";
		// For site 12 and no data type the query becomes SELECT data_id FROM tsdb_data_desc WHERE
		// site_id = 12.
		if (siteId != -1)
			q = q + " WHERE site_id = " + siteId;
		if (dataTypeId != -1)
		{
			if (siteId != -1) q = q + " AND ";
			else q = q + " WHERE ";
			q = q + " data_type_id = " + dataTypeId;
		}
		ArrayList<Integer> sdiList = new ArrayList<Integer>();
		try
		{
			ResultSet rs = doQuery(q);
			while(rs.next())
				sdiList.add(new Integer(rs.getInt(1)));
		}
		catch(SQLException ex)
		{
			Logger.instance().warning("Error applying filter: " + ex);
		}
		// When the query fails or finds no data IDs, every computation left by the first pass is
		// kept.
		if(sdiList.size() == 0)
			return;
		// A computation is kept if at least one of its parms has an SDI in the list.
		for(int i=0; i<comps.size(); )
		{
			boolean passes = false;
			DbComputation comp = comps.get(i);
			Iterator<DbCompParm> pit = comp.getParms();
			while(pit.hasNext())
			{
				DbCompParm dcp = pit.next();
				int sdi = dcp.getSiteDataTypeId();
				for(Integer isdi : sdiList)
					if (isdi.intValue() == sdi)
					{
						passes = true;
						break;
					}
			}
			if (passes)
				i++;
			else
				comps.remove(i);
		}
	}

	/**
	 * Create/Refresh the CP_COMP_DEPENDS table. 
	 * @throws DbIoException 
	 */
	public void makeCpCompDepends()
		throws DbIoException
	{
		// Full rebuild, only from database version 5.
		if (tsdbVersion < 5)
		{
			info("Not building CP_COMP_DEPENDS because database version is " + tsdbVersion);
			return;
		}
		try
		{
			// The whole table is cleared first, so the inserts below alone define its contents.
			String q = "DELETE from CP_COMP_DEPENDS";
			doModify(q);
			
			// Input parms with an explicit SDI.
			q = "INSERT INTO CP_COMP_DEPENDS(SITE_DATATYPE_ID,COMPUTATION_ID) "
				+ "(SELECT DISTINCT CP_COMP_TS_PARM.SITE_DATATYPE_ID, "
				+ "CP_COMP_TS_PARM.COMPUTATION_ID "
				+ "FROM CP_COMP_TS_PARM, CP_COMPUTATION, CP_ALGO_TS_PARM "
				+	"WHERE CP_COMP_TS_PARM.COMPUTATION_ID = CP_COMPUTATION.COMPUTATION_ID "
				+ "AND CP_COMP_TS_PARM.SITE_DATATYPE_ID != -1 "
				+ "AND CP_COMPUTATION.ALGORITHM_ID = CP_ALGO_TS_PARM.ALGORITHM_ID "
				+ "AND CP_COMP_TS_PARM.ALGO_ROLE_NAME = CP_ALGO_TS_PARM.ALGO_ROLE_NAME "
				+ "AND substring(CP_ALGO_TS_PARM.PARM_TYPE for 1) = 'i')";
			// Explicit-SDI inputs: parms whose algorithm parm type starts with 'i', matched to the
			// algorithm by role name, with an SDI other than -1.
			doModify(q);
			
			// Parms that use a group: add the group's members.
			q = "SELECT CP_COMPUTATION.computation_id, group_id "
				+ "FROM CP_COMP_TS_PARM, CP_COMPUTATION "
				+ "WHERE CP_COMP_TS_PARM.COMPUTATION_ID = CP_COMPUTATION.COMPUTATION_ID "
				+ "AND group_id IS NOT NULL AND group_id != -1";
			ResultSet rs = doQuery(q);
			// Group parms are collected as computation and group pairs; groups that no longer
			// exist are skipped and each remaining group is expanded to its member descriptors.
			HashSet<Pair> compId_groupIds = new HashSet<Pair>();
			while(rs.next())
				compId_groupIds.add(new Pair(rs.getInt(1), rs.getInt(2)));
			
			if (groupHelper == null)
				groupHelper = new GroupHelper(this);
			HashSet<Pair> dataId_compIds = new HashSet<Pair>();
				
			for(Pair compId_groupId : compId_groupIds)
			{
				int compId = (Integer)compId_groupId.first;
				int groupId = (Integer)compId_groupId.second;
				TsGroup grp = groupHelper.getTsGroupById(groupId);
				if (grp == null)
					continue;
					
				ArrayList<DataDescriptor> dds = this.expandTsGroupDescriptors(grp);
				for(DataDescriptor dd : dds)
					dataId_compIds.add(new Pair(dd.getDataId(), compId));
			}
			for(Pair dataId_compId : dataId_compIds)
			{
				q = "INSERT INTO CP_COMP_DEPENDS(SITE_DATATYPE_ID,COMPUTATION_ID) VALUES("
					+ dataId_compId.first + ", "
					+ dataId_compId.second + ")";
				doModify(q, true);
			}
			// One commit for the whole rebuild; any exception is logged and rethrown as
			// DbIoException.
			commit();
		}
		catch(Exception ex)
		{
			String msg = "Exception populating CP_COMP_DEPENDS table: " + ex;
			System.out.println(msg);
			warning(msg);
			throw new DbIoException(msg);
		}
	}
	/**
	 * The base class writes the computation first; dependencies are rebuilt only from database
	 * version 5.
	 */
	@Override
	public void writeComputation( DbComputation comp )
		throws DbIoException
	{
		super.writeComputation(comp);
		if (tsdbVersion < 5)
			return;
		writeCompDepends(comp);
	}
	
	/**
	 * Same as the one-argument form, passing requireCompId to the base write.
	 */
	@Override
	public void writeComputation(DbComputation comp, boolean requireCompId) throws DbIoException
	{
		super.writeComputation(comp, requireCompId);
		if (tsdbVersion < 5)
			return;
		writeCompDepends(comp);
	}

	public void writeCompDepends(DbComputation comp)
		throws DbIoException
	{
		try
		{
			// All rows for this computation are deleted and rebuilt from its current parms, then
			// committed as one unit.
			int compId = comp.getId();
			
			// Input-role parms contribute their SDI, or all members of their group
			// if a group is set.
			
			// Delete all dependencies for this computation then rebuild from parm assignments:
			String q = "DELETE FROM CP_COMP_DEPENDS WHERE COMPUTATION_ID = " + compId;
			doModify(q);
			
			// Integer sets collapse duplicates, so an SDI named by two parms or found in two
			// groups yields one row.
			HashSet<Integer> dataIds = new HashSet<Integer>();
			HashSet<Integer> groupIds = new HashSet<Integer>();
			debug("computation " + compId);
			for(Iterator<DbCompParm> dcpit = comp.getParms(); dcpit.hasNext(); )
			{
				DbCompParm dcp = dcpit.next();
				String parmType = dcp.getAlgoParmType();
				debug("computation parm '" + dcp.getRoleName() + ", parmType=" + parmType);
				// Only parms whose algorithm parm type starts with "i" count; a null type is
				// skipped.
				if (parmType == null || !parmType.startsWith("i"))
					continue;
				int gid = dcp.getGroupId();
				int sdi = dcp.getSiteDataTypeId();
				debug("Checking parm sdi=" + sdi + ", gid=" + gid);
				// A group, when set, takes precedence: the parm's own SDI is ignored and the
				// group's members are added instead. A parm with neither adds nothing.
				if (gid == -1
				 &&  sdi != -1)
					dataIds.add(sdi);
				else if (gid != -1)
				{
					groupIds.add(gid);
				}
				// else do nothing
			}
			if (groupHelper == null)
				groupHelper = new GroupHelper(this);
			for(int groupId : groupIds)
			{
				TsGroup grp = groupHelper.getTsGroupById(groupId);
				if (grp == null)
					continue;
				ArrayList<DataDescriptor> dds = this.expandTsGroupDescriptors(grp);
				debug("Fetched group " + grp.getGroupName() + ", #dds=" + dds.size());
				System.out.println("Fetched group " + grp.getGroupName() + ", #dds=" + dds.size());
				for(DataDescriptor dd : dds)
					dataIds.add(dd.getDataId());
			}
			debug("Total dds for dependencies=" + dataIds.size());
			
			for(int dataId : dataIds)
			{
				q = "INSERT INTO CP_COMP_DEPENDS(SITE_DATATYPE_ID,COMPUTATION_ID) VALUES("
					+ dataId + ", "
					+ compId + ")";
				doModify(q, true);
			}
			commit();
		}
		catch(Exception ex)
		{
			String msg = "Exception populating CP_COMP_DEPENDS table: " + ex;
			warning(msg);
			throw new DbIoException(msg);
		}
	}
	
	public void update2LatestRev()
	{
	}
	/**
	 * Logging helpers prefix each message with the module name tsdb; debug logs at debug level 2.
	 */
	void debug(String msg) { Logger.instance().debug2(module + " " + msg); }
	void info(String msg) { Logger.instance().info(module + " " + msg); }
	void warning(String msg) { Logger.instance().warning(module + " " + msg); }
	void failure(String msg) { Logger.instance().failure(module + " " + msg); }
	void fatal(String msg) { Logger.instance().fatal(module + " " + msg); }
	
	/**
	 * Always true for this class.
	 */
	@Override
	public boolean isTempest() { return true; }
}
