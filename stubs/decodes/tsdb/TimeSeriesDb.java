// Stand-in for decodes.tsdb.TimeSeriesDb: JDBC base of a time-series database (connection, SQL helpers, computations).
package decodes.tsdb;

import decodes.db.DataType;
import decodes.db.Database;
import decodes.db.SiteName;
import decodes.util.DecodesSettings;

import ilex.util.Logger;
import ilex.var.TimedVariable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Base of a time-series database over JDBC: the connection, the shared query statement, SQL
 * literal helpers, and the computation, algorithm and application records. Time-series storage is
 * left to the subclass.
 */
public abstract class TimeSeriesDb
{
	/** The JDBC connection, null when not connected. */
	protected Connection conn = null;
	/** Logger for messages. */
	protected Logger logger = Logger.instance();
	/** Version of the time-series tables, read at connect. */
	public int tsdbVersion = 0;
	/** Format to read dates (UTC). */
	protected SimpleDateFormat readDateFmt;
	/** Format to write dates as SQL literals (UTC, quotes included). */
	protected SimpleDateFormat dateFmt;
	/** Valid interval codes. */
	protected String[] validIntervalCodes = new String[0];
	/** Valid table selectors. */
	protected String[] validTableSelectors = new String[0];
	/** True if a time-series id alone identifies a series. */
	protected boolean sdiIsUnique = false;
	/** Column list of cp_computation read by rs2comp. */
	protected String compTableColumns =
		"CP_COMPUTATION.COMPUTATION_ID, CP_COMPUTATION.COMPUTATION_NAME, CP_COMPUTATION.ALGORITHM_ID, "
		+ "CP_COMPUTATION.LOADING_APPLICATION_ID, CP_COMPUTATION.ENABLED";
	/** Loading application id of the connected program. */
	protected int appId = -1;

	private int decodesDatabaseVersion = 0;
	private Statement queryStmt = null;

	/** Sets up UTC date formats. */
	public TimeSeriesDb()
	{
		TimeZone utc = TimeZone.getTimeZone("UTC");
		readDateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		readDateFmt.setTimeZone(utc);
		dateFmt = new SimpleDateFormat("''yyyy-MM-dd HH:mm:ss''");
		dateFmt.setTimeZone(utc);
	}

	/**
	 * Opens the connection if not yet open, reads the versions and the in-memory DECODES database,
	 * and looks up the application.
	 * @param appName loading application name
	 * @param credentials properties url, user and password
	 * @return the application id
	 * @throws BadConnectException if the database cannot be reached or the application is unknown
	 */
	public int connect(String appName, Properties credentials)
		throws BadConnectException
	{
		String url = credentials.getProperty("url", "jdbc:postgresql://localhost:5432/tsdb");
		try
		{
			if (conn == null)
			{
				DriverManager.setLoginTimeout(10);
				conn = DriverManager.getConnection(url, credentials.getProperty("user", "postgres"),
					credentials.getProperty("password", ""));
				conn.setAutoCommit(true);
				tsdbVersion = readInt("SELECT max(version) FROM tsdb_database_version");
				decodesDatabaseVersion = readInt("SELECT max(version) FROM DecodesDatabaseVersion");
				Database.getDb().read(conn);
			}
			try (PreparedStatement st = conn.prepareStatement("SELECT loading_application_id FROM "
				+ "hdb_loading_application WHERE loading_application_name = ?"))
			{
				st.setString(1, appName);
				ResultSet rs = st.executeQuery();
				if (!rs.next())
					throw new BadConnectException("Invalid application name '" + appName + "'");
				appId = rs.getInt(1);
			}
			return appId;
		}
		catch(SQLException ex)
		{
			closeConnection();
			throw new BadConnectException("Cannot connect to " + url + ": " + ex.getMessage());
		}
	}

	private int readInt(String q)
		throws SQLException
	{
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(q))
		{
			return rs.next() ? rs.getInt(1) : 0;
		}
	}

	/** @return the JDBC connection, null when not connected */
	public Connection getConnection() { return conn; }

	/** @return the loading application id of the connected program */
	public int getAppId() { return appId; }

	/** Closes the connection. */
	public void closeConnection()
	{
		try
		{
			if (queryStmt != null)
				queryStmt.close();
			if (conn != null)
				conn.close();
		}
		catch(SQLException ex) {}
		queryStmt = null;
		conn = null;
	}

	/** @return the DECODES table version read at connect */
	public int getDecodesDatabaseVersion() { return decodesDatabaseVersion; }

	// ---------------------------------------------------------------- SQL helpers

	/**
	 * @param s a string, may be null
	 * @return a quoted SQL literal with quotes doubled, or NULL
	 */
	public String sqlString(String s)
	{
		return s == null ? "NULL" : "'" + s.replace("'", "''") + "'";
	}

	/**
	 * @param d a date, may be null
	 * @return the date formatted by dateFmt, or NULL
	 */
	public String sqlDate(Date d)
	{
		if (d == null)
			return "NULL";
		synchronized(dateFmt)
		{
			return dateFmt.format(d);
		}
	}

	/**
	 * @param b a boolean
	 * @return 'Y' or 'N'
	 */
	public String sqlBoolean(boolean b)
	{
		return b ? "'Y'" : "'N'";
	}

	/**
	 * @param rs result set
	 * @param col column
	 * @return true if the column starts with Y or T (case ignored)
	 * @throws SQLException on read error
	 */
	public boolean getBoolean(ResultSet rs, int col)
		throws SQLException
	{
		String s = rs.getString(col);
		return s != null && s.length() > 0 && "YyTt".indexOf(s.charAt(0)) >= 0;
	}

	/**
	 * Reads a date column; timestamps without zone are taken as UTC.
	 * @param rs result set
	 * @param col column
	 * @return the date, null for SQL NULL
	 */
	public Date getFullDate(ResultSet rs, int col)
	{
		try
		{
			if ("timestamptz".equalsIgnoreCase(rs.getMetaData().getColumnTypeName(col)))
				return rs.getTimestamp(col);
			String s = rs.getString(col);
			if (s == null)
				return null;
			synchronized(readDateFmt)
			{
				return readDateFmt.parse(s);
			}
		}
		catch(SQLException | ParseException ex)
		{
			logger.warning("Cannot read date in column " + col + ": " + ex);
			return null;
		}
	}

	/**
	 * Runs a query on the shared statement; a new query closes the previous result set.
	 * @param q the query
	 * @return the result set
	 * @throws DbIoException on SQL error or when not connected
	 */
	public ResultSet doQuery(String q)
		throws DbIoException
	{
		if (conn == null)
			throw new DbIoException("Not connected to the database");
		try
		{
			if (queryStmt != null)
				queryStmt.close();
			queryStmt = conn.createStatement();
			Logger.instance().debug3("Query '" + q + "'");
			return queryStmt.executeQuery(q);
		}
		catch(SQLException ex)
		{
			String msg = "SQL Error in query '" + q + "': " + ex;
			Logger.instance().warning(msg);
			throw new DbIoException(msg);
		}
	}

	/**
	 * Runs an INSERT, UPDATE, DELETE or DDL statement; an empty statement does nothing.
	 * @param q the statement
	 * @return the number of rows changed
	 * @throws DbIoException on SQL error
	 */
	public int doModify(String q)
		throws DbIoException
	{
		return doModify(q, false);
	}

	/**
	 * @param q the statement
	 * @param failureExpected true if a failure is expected (logged at debug level only)
	 * @return the number of rows changed
	 * @throws DbIoException on SQL error
	 */
	public int doModify(String q, boolean failureExpected)
		throws DbIoException
	{
		if (q == null || q.trim().length() == 0)
			return 0;
		if (conn == null)
			throw new DbIoException("Not connected to the database");
		try (Statement st = conn.createStatement())
		{
			Logger.instance().debug3("Modify '" + q + "'");
			return st.executeUpdate(q);
		}
		catch(SQLException ex)
		{
			String msg = "SQL Error in modify '" + q + "': " + ex;
			if (failureExpected)
				Logger.instance().debug1(msg);
			else
				Logger.instance().warning(msg);
			throw new DbIoException(msg);
		}
	}

	/**
	 * Commits the work when the connection is not in auto-commit mode.
	 * @throws DbIoException on SQL error
	 */
	public void commit()
		throws DbIoException
	{
		try
		{
			if (conn != null && !conn.getAutoCommit())
				conn.commit();
		}
		catch(SQLException ex)
		{
			throw new DbIoException("Commit failed: " + ex);
		}
	}

	/**
	 * @param table a table with a sequence named &lt;table&gt;IdSeq
	 * @return the next id
	 * @throws DbIoException on SQL error
	 */
	public abstract int getKey(String table)
		throws DbIoException;

	/**
	 * Runs a parameterized query with its own statement.
	 * @param q the query
	 * @param args the parameter values
	 * @return the rows
	 * @throws DbIoException on SQL error
	 */
	protected ArrayList<Object[]> select(String q, Object... args)
		throws DbIoException
	{
		if (conn == null)
			throw new DbIoException("Not connected to the database");
		ArrayList<Object[]> ret = new ArrayList<Object[]>();
		try (PreparedStatement st = conn.prepareStatement(q))
		{
			for(int i = 0; i < args.length; i++)
				st.setObject(i + 1, args[i]);
			ResultSet rs = st.executeQuery();
			int n = rs.getMetaData().getColumnCount();
			while(rs.next())
			{
				Object[] row = new Object[n];
				for(int i = 0; i < n; i++)
					row[i] = rs.getObject(i + 1);
				ret.add(row);
			}
			return ret;
		}
		catch(SQLException ex)
		{
			throw new DbIoException("SQL Error in query '" + q + "': " + ex);
		}
	}

	/**
	 * Runs a parameterized INSERT, UPDATE or DELETE with its own statement.
	 * @param q the statement
	 * @param args the parameter values (null is written as SQL NULL)
	 * @return the number of rows changed
	 * @throws DbIoException on SQL error
	 */
	protected int update(String q, Object... args)
		throws DbIoException
	{
		if (conn == null)
			throw new DbIoException("Not connected to the database");
		try (PreparedStatement st = conn.prepareStatement(q))
		{
			for(int i = 0; i < args.length; i++)
				if (args[i] == null)
					st.setNull(i + 1, java.sql.Types.NULL);
				else
					st.setObject(i + 1, args[i]);
			return st.executeUpdate();
		}
		catch(SQLException ex)
		{
			throw new DbIoException("SQL Error in '" + q + "': " + ex);
		}
	}

	private static int toInt(Object o)
	{
		return o == null ? -1 : ((Number)o).intValue();
	}

	// ---------------------------------------------------------------- data types

	/**
	 * @param id data type id
	 * @return the data type, or null if unknown or not readable
	 */
	public DataType getDataTypeById(int id)
	{
		DataType dt = Database.getDb().dataTypeSet.getById(id);
		if (dt != null)
			return dt;
		ArrayList<Object[]> rows;
		try
		{
			rows = select("SELECT standard, code FROM DataType WHERE id = ?", id);
		}
		catch(DbIoException ex)
		{
			logger.warning("getDataTypeById(" + id + "): " + ex);
			return null;
		}
		if (rows.isEmpty())
			return null;
		dt = new DataType((String)rows.get(0)[0], (String)rows.get(0)[1]);
		dt.setId(id);
		Database.getDb().dataTypeSet.add(dt);
		return dt;
	}

	/**
	 * @param code a data type code; the preferred standard is tried first, then any
	 * @return the stored data type
	 * @throws DbIoException on SQL error
	 * @throws NoSuchObjectException if no stored data type has the code
	 */
	public DataType lookupDataType(String code)
		throws DbIoException, NoSuchObjectException
	{
		ArrayList<Object[]> rows = select("SELECT id FROM DataType WHERE lower(code) = lower(?) "
			+ "ORDER BY (lower(standard) = lower(?)) DESC, id", code,
			DecodesSettings.instance().dataTypeStdPreference);
		if (rows.isEmpty())
			throw new NoSuchObjectException("No data type with code '" + code + "'");
		return getDataTypeById(toInt(rows.get(0)[0]));
	}

	// ---------------------------------------------------------------- computations

	/**
	 * @param rs a row of compTableColumns
	 * @return the computation without parameters and properties
	 * @throws SQLException on read error
	 */
	protected DbComputation rs2comp(ResultSet rs)
		throws SQLException
	{
		DbComputation comp = new DbComputation(rs.getInt(1), rs.getString(2));
		comp.setAlgorithmId(toInt(rs.getObject(3)));
		comp.setAppId(toInt(rs.getObject(4)));
		comp.setEnabled(getBoolean(rs, 5));
		return comp;
	}

	/**
	 * Reads the properties and parameters (with their algorithm parameter types) of a computation.
	 * @param comp the computation
	 * @throws DbIoException on SQL error
	 */
	protected void fillCompSubordinates(DbComputation comp)
		throws DbIoException
	{
		comp.getProperties().clear();
		for(Object[] r : select("SELECT prop_name, prop_value FROM cp_comp_property WHERE computation_id = ?",
			comp.getId()))
			comp.getProperties().setProperty((String)r[0], (String)r[1]);
		for(Object[] r : select("SELECT p.algo_role_name, p.site_datatype_id, p.interval, p.table_selector, "
			+ "p.group_id, a.parm_type FROM cp_comp_ts_parm p LEFT JOIN cp_algo_ts_parm a "
			+ "ON a.algorithm_id = ? AND a.algo_role_name = p.algo_role_name WHERE p.computation_id = ?",
			comp.getAlgorithmId(), comp.getId()))
		{
			DbCompParm parm = new DbCompParm((String)r[0], toInt(r[1]), (String)r[2], (String)r[3], 0);
			parm.setGroupId(toInt(r[4]));
			parm.setAlgoParmType((String)r[5]);
			comp.addParm(parm);
		}
	}

	private DbComputation readComputation(String where, Object key)
		throws DbIoException, NoSuchObjectException
	{
		if (conn == null)
			throw new DbIoException("Not connected to the database");
		DbComputation comp;
		try (PreparedStatement st = conn.prepareStatement("SELECT " + compTableColumns
			+ " FROM CP_COMPUTATION WHERE " + where))
		{
			st.setObject(1, key);
			ResultSet rs = st.executeQuery();
			if (!rs.next())
				throw new NoSuchObjectException("No computation with " + where.replace("?", "" + key));
			comp = rs2comp(rs);
		}
		catch(SQLException ex)
		{
			throw new DbIoException("readComputation: " + ex);
		}
		fillCompSubordinates(comp);
		if (comp.getAlgorithmId() != -1)
			comp.setAlgorithm(getAlgorithmById(comp.getAlgorithmId()));
		return comp;
	}

	/**
	 * @param id computation id
	 * @return the computation with parameters, properties and algorithm
	 * @throws DbIoException on SQL error
	 * @throws NoSuchObjectException if there is no such computation
	 */
	public DbComputation getComputationById(int id)
		throws DbIoException, NoSuchObjectException
	{
		return readComputation("COMPUTATION_ID = ?", id);
	}

	/**
	 * @param name computation name
	 * @return the computation with parameters, properties and algorithm
	 * @throws DbIoException on SQL error
	 * @throws NoSuchObjectException if there is no such computation
	 */
	public DbComputation getComputationByName(String name)
		throws DbIoException, NoSuchObjectException
	{
		return readComputation("COMPUTATION_NAME = ?", name);
	}

	/**
	 * @param filter the filter
	 * @return all computations that pass the filter, with parameters and properties
	 * @throws DbIoException on SQL error
	 */
	public ArrayList<DbComputation> listComputations(CompFilter filter)
		throws DbIoException
	{
		ArrayList<DbComputation> ret = new ArrayList<DbComputation>();
		for(Object[] r : select("SELECT computation_id FROM cp_computation ORDER BY computation_id"))
		{
			try
			{
				DbComputation comp = getComputationById(toInt(r[0]));
				if (filter == null || filter.passes(comp))
					ret.add(comp);
			}
			catch(NoSuchObjectException ex) {}
		}
		return ret;
	}

	/**
	 * Stores a computation, its properties and one parameter row per role; a computation with id
	 * -1 is given a new id.
	 * @param comp the computation
	 * @throws DbIoException on SQL error
	 */
	public void writeComputation(DbComputation comp)
		throws DbIoException
	{
		writeComputation(comp, true);
	}

	/**
	 * @param comp the computation
	 * @param requireCompId kept for callers; a computation is always given an id
	 * @throws DbIoException on SQL error
	 */
	public void writeComputation(DbComputation comp, boolean requireCompId)
		throws DbIoException
	{
		if (comp.getId() == -1)
			comp.setId(getKey("cp_computation"));
		int id = comp.getId();
		Object algoId = comp.getAlgorithmId() == -1 ? null : comp.getAlgorithmId();
		Object compAppId = comp.getAppId() == -1 ? null : comp.getAppId();
		String enabled = comp.isEnabled() ? "Y" : "N";
		if (update("UPDATE cp_computation SET computation_name = ?, algorithm_id = ?, "
			+ "loading_application_id = ?, enabled = ? WHERE computation_id = ?",
			comp.getName(), algoId, compAppId, enabled, id) == 0)
			update("INSERT INTO cp_computation(computation_id, computation_name, algorithm_id, "
				+ "loading_application_id, enabled) VALUES(?, ?, ?, ?, ?)",
				id, comp.getName(), algoId, compAppId, enabled);
		update("DELETE FROM cp_comp_property WHERE computation_id = ?", id);
		for(Map.Entry<Object, Object> e : comp.getProperties().entrySet())
			update("INSERT INTO cp_comp_property(computation_id, prop_name, prop_value) VALUES(?, ?, ?)",
				id, "" + e.getKey(), "" + e.getValue());
		update("DELETE FROM cp_comp_ts_parm WHERE computation_id = ?", id);
		for(Iterator<DbCompParm> it = comp.getParms(); it.hasNext(); )
		{
			DbCompParm p = it.next();
			update("INSERT INTO cp_comp_ts_parm(computation_id, algo_role_name, site_datatype_id, "
				+ "interval, table_selector, group_id) VALUES(?, ?, ?, ?, ?, ?)",
				id, p.getRoleName(), p.getSiteDataTypeId(), p.getInterval(), p.getTableSelector(),
				p.getGroupId() == -1 ? null : p.getGroupId());
		}
		commit();
	}

	/**
	 * Deletes a computation with its parameters, properties and dependencies.
	 * @param id computation id
	 * @throws DbIoException on SQL error
	 * @throws ConstraintException if the computation cannot be deleted
	 */
	public void deleteComputation(int id)
		throws DbIoException, ConstraintException
	{
		update("DELETE FROM cp_comp_ts_parm WHERE computation_id = ?", id);
		update("DELETE FROM cp_comp_property WHERE computation_id = ?", id);
		update("DELETE FROM cp_comp_depends WHERE computation_id = ?", id);
		update("DELETE FROM cp_computation WHERE computation_id = ?", id);
		commit();
	}

	/**
	 * @param appId the loading application id
	 * @param comp the computation
	 * @return the data source id for the computation's output
	 * @throws DbIoException on SQL error
	 */
	public abstract int getDataSourceId(int appId, DbComputation comp)
		throws DbIoException;

	// ---------------------------------------------------------------- algorithms, apps, locks

	private DbCompAlgorithm readAlgorithm(String where, Object key)
		throws DbIoException, NoSuchObjectException
	{
		ArrayList<Object[]> rows = select("SELECT algorithm_id, algorithm_name, exec_class, cmmnt "
			+ "FROM cp_algorithm WHERE " + where, key);
		if (rows.isEmpty())
			throw new NoSuchObjectException("No algorithm with " + where.replace("?", "" + key));
		Object[] r = rows.get(0);
		DbCompAlgorithm algo = new DbCompAlgorithm((String)r[1]);
		algo.setId(toInt(r[0]));
		algo.setExecClass((String)r[2]);
		algo.setComment((String)r[3]);
		for(Object[] p : select("SELECT prop_name, prop_value FROM cp_algo_property WHERE algorithm_id = ?",
			algo.getId()))
			algo.setProperty((String)p[0], (String)p[1]);
		for(Object[] p : select("SELECT algo_role_name, parm_type FROM cp_algo_ts_parm WHERE algorithm_id = ?",
			algo.getId()))
			algo.addParm(new DbAlgoParm((String)p[0], (String)p[1]));
		return algo;
	}

	/**
	 * @param id algorithm id
	 * @return the algorithm with its parameters and properties
	 * @throws DbIoException on SQL error
	 * @throws NoSuchObjectException if there is no such algorithm
	 */
	public DbCompAlgorithm getAlgorithmById(int id)
		throws DbIoException, NoSuchObjectException
	{
		return readAlgorithm("algorithm_id = ?", id);
	}

	/**
	 * @param name algorithm name
	 * @return the algorithm with its parameters and properties
	 * @throws DbIoException on SQL error
	 * @throws NoSuchObjectException if there is no such algorithm
	 */
	public DbCompAlgorithm getAlgorithm(String name)
		throws DbIoException, NoSuchObjectException
	{
		return readAlgorithm("algorithm_name = ?", name);
	}

	/**
	 * Stores an algorithm with its parameters and properties; id -1 gets a new id.
	 * @param algo the algorithm
	 * @throws DbIoException on SQL error
	 */
	public void writeAlgorithm(DbCompAlgorithm algo)
		throws DbIoException
	{
		if (algo.getId() == -1)
			algo.setId(getKey("cp_algorithm"));
		int id = algo.getId();
		if (update("UPDATE cp_algorithm SET algorithm_name = ?, exec_class = ?, cmmnt = ? WHERE algorithm_id = ?",
			algo.getName(), algo.getExecClass(), algo.getComment(), id) == 0)
			update("INSERT INTO cp_algorithm(algorithm_id, algorithm_name, exec_class, cmmnt) VALUES(?, ?, ?, ?)",
				id, algo.getName(), algo.getExecClass(), algo.getComment());
		update("DELETE FROM cp_algo_property WHERE algorithm_id = ?", id);
		for(Map.Entry<Object, Object> e : algo.getProperties().entrySet())
			update("INSERT INTO cp_algo_property(algorithm_id, prop_name, prop_value) VALUES(?, ?, ?)",
				id, "" + e.getKey(), "" + e.getValue());
		update("DELETE FROM cp_algo_ts_parm WHERE algorithm_id = ?", id);
		for(DbAlgoParm p : algo.getParms())
			update("INSERT INTO cp_algo_ts_parm(algorithm_id, algo_role_name, parm_type) VALUES(?, ?, ?)",
				id, p.getRoleName(), p.getParmType());
		commit();
	}

	/**
	 * @param appId loading application id
	 * @return the application
	 * @throws DbIoException on SQL error
	 * @throws NoSuchObjectException if there is no such application
	 */
	public CompAppInfo getComputationApp(int appId)
		throws DbIoException, NoSuchObjectException
	{
		ArrayList<Object[]> rows = select("SELECT loading_application_name FROM hdb_loading_application "
			+ "WHERE loading_application_id = ?", appId);
		if (rows.isEmpty())
			throw new NoSuchObjectException("No loading application with id " + appId);
		return new CompAppInfo(appId, (String)rows.get(0)[0]);
	}

	/**
	 * @return the locks held by computation processes
	 * @throws DbIoException on SQL error
	 */
	public List<TsdbCompLock> getAllCompProcLocks()
		throws DbIoException
	{
		ArrayList<TsdbCompLock> ret = new ArrayList<TsdbCompLock>();
		for(Object[] r : select("SELECT loading_application_id, host FROM cp_comp_proc_lock"))
			ret.add(new TsdbCompLock(toInt(r[0]), (String)r[1]));
		return ret;
	}

	/**
	 * Removes a computation-process lock, which tells the process to stop.
	 * @param lock the lock
	 * @throws DbIoException on SQL error
	 */
	public void releaseCompProcLock(TsdbCompLock lock)
		throws DbIoException
	{
		update("DELETE FROM cp_comp_proc_lock WHERE loading_application_id = ?", lock.getAppId());
		commit();
	}

	// ---------------------------------------------------------------- time series

	/**
	 * Reads the values of a series between two dates, bounds included.
	 * @param ts the series
	 * @param from start, null = open
	 * @param until end, null = open
	 * @return the number of values added
	 * @throws DbIoException on SQL error
	 * @throws BadTimeSeriesException if the series is not in the database
	 */
	public int fillTimeSeries(CTimeSeries ts, Date from, Date until)
		throws DbIoException, BadTimeSeriesException
	{
		return fillTimeSeries(ts, from, until, true, true, true);
	}

	/**
	 * @param ts the series
	 * @param from start, null = open
	 * @param until end, null = open
	 * @param include_lower true to include the start
	 * @param include_upper true to include the end
	 * @param overwriteExisting true to replace values already in memory
	 * @return the number of values added
	 * @throws DbIoException on SQL error
	 * @throws BadTimeSeriesException if the series is not in the database
	 */
	public abstract int fillTimeSeries(CTimeSeries ts, Date from, Date until, boolean include_lower,
		boolean include_upper, boolean overwriteExisting)
		throws DbIoException, BadTimeSeriesException;

	/**
	 * @param ts the series
	 * @param queryTimes the times to read
	 * @return the number of values added
	 * @throws DbIoException on SQL error
	 * @throws BadTimeSeriesException if the series is not in the database
	 */
	public abstract int fillTimeSeries(CTimeSeries ts, Collection<Date> queryTimes)
		throws DbIoException, BadTimeSeriesException;

	/** @param ts series @param refTime time @return the value before the time, or null
	 * @throws DbIoException on SQL error @throws BadTimeSeriesException if the series is unknown */
	public abstract TimedVariable getPreviousValue(CTimeSeries ts, Date refTime)
		throws DbIoException, BadTimeSeriesException;

	/** @param ts series @param refTime time @return the value after the time, or null
	 * @throws DbIoException on SQL error @throws BadTimeSeriesException if the series is unknown */
	public abstract TimedVariable getNextValue(CTimeSeries ts, Date refTime)
		throws DbIoException, BadTimeSeriesException;

	/** Writes the samples flagged to write, deletes those flagged to delete. @param ts the series
	 * @throws DbIoException on SQL error @throws BadTimeSeriesException if the series is unknown */
	public abstract void saveTimeSeries(CTimeSeries ts)
		throws DbIoException, BadTimeSeriesException;

	/** @param ts series @param from start @param until end
	 * @throws DbIoException on SQL error @throws BadTimeSeriesException if the series is unknown */
	public abstract void deleteTimeSeriesRange(CTimeSeries ts, Date from, Date until)
		throws DbIoException, BadTimeSeriesException;

	/** @param dc collection @param sdi id @param interval interval @param tabsel selector
	 * @param modelRunId model run @return the series of the collection, added if new
	 * @throws DbIoException on SQL error */
	public abstract CTimeSeries getTimeSeriesFor(DataCollection dc, int sdi, String interval, String tabsel,
		int modelRunId)
		throws DbIoException;

	/** @param applicationId app @param sinceTime since @return the new data of the task list
	 * @throws DbIoException on SQL error */
	public abstract DataCollection getNewDataSince(int applicationId, Date sinceTime)
		throws DbIoException;

	// ---------------------------------------------------------------- sites, ids, groups

	/** @param nameValue a site name @return the site id, -1 if not found @throws DbIoException on SQL error */
	public abstract int lookupSiteID(String nameValue)
		throws DbIoException;

	/** @param siteName a site name @return the site id, -1 if not found @throws DbIoException on SQL error */
	public abstract int lookupSiteID(SiteName siteName)
		throws DbIoException;

	/** Fills site names and data types. @param sd the site-datatype
	 * @throws DbIoException on SQL error @throws NoSuchObjectException if unknown */
	public abstract void expandSDI(SiteDatatype sd)
		throws DbIoException, NoSuchObjectException;

	/** @param parm parm @param siteId site @param dtcode data type code
	 * @throws DbIoException on SQL error @throws NoSuchObjectException if no series matches */
	public abstract void setParmSDI(DbCompParm parm, int siteId, String dtcode)
		throws DbIoException, NoSuchObjectException;

	/** @param siteId site @param dtcode code @param interval interval @param tabSel selector @param modelId model
	 * @throws ConstraintException if not valid @throws DbIoException on SQL error */
	public abstract void validateParm(int siteId, String dtcode, String interval, String tabSel, int modelId)
		throws ConstraintException, DbIoException;

	/** @param modelRunId run @return model id @throws DbIoException on SQL error */
	public abstract int findModelId(int modelRunId)
		throws DbIoException;

	/** @param modelId model @return max run id @throws DbIoException on SQL error */
	public abstract int findMaxModelRunId(int modelId)
		throws DbIoException;

	/** @return true if the database can create time series for computations */
	public abstract boolean canCreateSDI();

	/** @param parm parm @param siteId site @param dtcode code @param suffix description suffix @param tsName name
	 * @return the new id @throws DbIoException on SQL error @throws NoSuchObjectException if site or type unknown */
	public abstract int createSDI(DbCompParm parm, int siteId, String dtcode, String suffix, String tsName)
		throws DbIoException, NoSuchObjectException;

	/** @param siteId site, -1 = all @return header row then one row per series @throws DbIoException on SQL error */
	public abstract ArrayList<String[]> getDataTypesForSite(int siteId)
		throws DbIoException;

	/** @param groupTypes group types @return the groups @throws DbIoException on SQL error */
	public abstract ArrayList<TimeSeriesGroup> getTimeSeriesGroupList(String groupTypes)
		throws DbIoException;

	/** @param groupId id @return the group name */
	public abstract String getTimeSeriesGroupName(int groupId);

	/** @param groupName name @return the group id, -1 if none */
	public abstract int getTimeSeriesGroupId(String groupName);

	/** @return the valid interval codes */
	public abstract String[] getValidIntervalCodes();

	/** @return the valid table selectors */
	public abstract String[] getValidTableSelectors();

	/** @return the label of the table selector */
	public abstract String getTableSelectorLabel();

	/** @param flags flags @return the limit codes to show */
	public abstract String flags2LimitCodes(int flags);

	/** @param flags flags @return the revision codes to show */
	public abstract String flags2RevisionCodes(int flags);

	/** @return a computation filter for this database */
	public abstract CompFilter getCompFilter();

	/** @param comps list filtered in place @param filter the filter @throws DbIoException on SQL error */
	public abstract void applyComputationFilter(ArrayList<DbComputation> comps, CompFilter filter)
		throws DbIoException;

	/** @return true for the Tempest database */
	public abstract boolean isTempest();
}
