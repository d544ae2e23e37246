/*
 * Maps alarm limits for one time series to and from computation records. Value limits live in a
 * computation using the LimitsOnValue algorithm. Rate-of-change limits live in one using a
 * LimitsOnROC algorithm whose name suffix fixes the period. getAlgorithmIds runs lazily, once per
 * helper, and caches the algorithm ids, an SQL IN list of them and the LimitChecker application
 * id. Readers find computations with a time-series parameter on the data id and load their
 * properties into Limits objects. Writers first read, to reuse existing computation ids, then
 * store only defined limits and delete computations whose limits are gone.
 */
package com.pelrifen.analysis.tsdb;

import decodes.tsdb.ConstraintException;
import decodes.tsdb.DbCompParm;
import decodes.tsdb.DbComputation;
import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;

import ilex.util.PropertiesUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * Reads and writes the value and rate-of-change limit computations.
 *
 */

public class LimitsHelper
{
    /**
     * 'name' of algorithm used to store simple value limits.
     */
    public final static String LimitsOnValue_algoName = "LimitsOnValue";

    /**
     * 'name' of algorithm used to store rate-of-change limits.
     */
    public final static String LimitsOnROC_algoName = "LimitsOnROC";

    /**
     * Database used for every query, computation lookup, write and delete below.
     */
    private TempestTsdb tsdb = null;

    /**
     * Each algorithm id stays -1 until getAlgorithmIds finds an algorithm with the matching name,
     * so -1 means "no such algorithm" to getRocAlgoIdForPeriod and the write paths.
     */
    private int valueAlgoId;
    private int roc_5min_AlgoId;
    private int roc_10min_AlgoId;
    private int roc_15min_AlgoId;
    private int roc_20min_AlgoId;
    private int roc_30min_AlgoId;
    private int roc_hour_AlgoId;
    private int roc_day_AlgoId;
    /**
     * Set by getAlgorithmIds. For ids 12 and 15 this holds "IN (12,15)". While it is null, every
     * reader returns default limits without querying computations.
     */
    private String inClause = null;
    /**
     * Stamped as the application id on every computation written; stays -1 if no LimitChecker row
     * exists.
     */
    private int limitCheckerAppId;
    /**
     * Set only after both queries in getAlgorithmIds succeed. If they succeed but find no limit
     * algorithm, inClause stays null for the helper's lifetime and reads keep returning defaults.
     */
    private boolean haveAlgorithmIds = false;
    /**
     * Rebuilt on every readAllLimits call; the map groups Limits objects by the computations'
     * seasonName property.
     */
    private ArrayList<Limits> limitsArray;
    private HashMap<String,Limits> limitHashMap;
    /**
     * Cache of TSDB_PROPERTY rows filled by readSeasonProperty; writeSeasonProperty compares
     * against it, so it must be loaded first.
     */
    private Properties seasonProp;

    /**
     * Construct a new helper object
     * @param tsdb the open TimeSeriesDb object.
     */
    public LimitsHelper(TempestTsdb tsdb)
    {
        // All ids start at -1 so the getters and getRocAlgoIdForPeriod report "unknown" until
        // getAlgorithmIds has run.
        this.tsdb = tsdb;
        valueAlgoId = -1;
        roc_5min_AlgoId = -1;
        roc_10min_AlgoId = -1;
        roc_15min_AlgoId = -1;
        roc_20min_AlgoId = -1;
        roc_30min_AlgoId = -1;
        roc_hour_AlgoId = -1;
        roc_day_AlgoId = -1;
        limitCheckerAppId = -1;
    }

    /**
     * Doubles single quotes so a value can be placed in an SQL string literal.
     */
    private static String sqlEscape(String s)
    {
        // Example: O'Neil becomes O''Neil, so the quote cannot end the literal early; null passes
        // through unchanged.
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * Reads the limits of a time series.
     * @param dataId the data type id of time series being monitored
     */
    public Limits readLimits(int dataId) throws DbIoException
    {
        // A fresh Limits keeps its defaults for any field no matched computation property sets,
        // and it is returned as-is when no limit algorithm exists.
        Limits limits = new Limits(dataId);
        // Algorithm ids are fetched lazily; a second null check returns defaults when the database
        // has no limit algorithms at all.
        if (inClause == null)
        {
            getAlgorithmIds();
            if (inClause == null)
            {
                return limits;
            }
        }

        // DISTINCT keeps one row per computation even when several of its time-series parameters
        // name the same data id.
        String q = "SELECT DISTINCT CP_COMPUTATION.COMPUTATION_ID"
            + " FROM CP_COMPUTATION, CP_COMP_TS_PARM"
            + " WHERE CP_COMPUTATION.COMPUTATION_ID"
            + " = CP_COMP_TS_PARM.COMPUTATION_ID"
            + " AND CP_COMP_TS_PARM.SITE_DATATYPE_ID = "
            + dataId
            + " AND CP_COMPUTATION.ALGORITHM_ID "
            + inClause;

        try
        {
            ResultSet rs = tsdb.doQuery2(q);
            while (rs != null && rs.next())
            {
                int compId = rs.getInt(1);
                // Loads the full computation, including properties. A NoSuchObjectException here
                // ends the loop, and the limits gathered so far are still returned after a
                // warning.
                DbComputation comp = tsdb.getComputationById(compId);
                if (comp == null)
                {
                    continue;
                }
                // Properties of every matched computation load into the same Limits, so a field
                // set by a later computation overwrites an earlier one. Value and ROC computations
                // store disjoint property sets after compaction, so they usually fill different
                // fields.
                PropertiesUtil.loadFromProps(limits, comp.getProperties());

                int algoId = comp.getAlgorithmId();
                // Every id in inClause other than the value algorithm is one of the ROC
                // algorithms, so the else branch treats the computation as rate-of-change.
                if (comp.getAlgorithmId() == valueAlgoId)
                {
                    limits.valueComp = comp;
                    limits.valueLimitsEnabled = limits.valueComp.isEnabled();
                }
                else // it's a rate-of-change comp. But which period?
                {
                    limits.rocComp = comp;
                    limits.rocLimitsEnabled = limits.rocComp.isEnabled();
                    // Period in seconds follows the algorithm: for example LimitsOnROC_15min gives
                    // 900 and LimitsOnROC_Day gives 86400. If several ROC computations match, the
                    // last one read decides rocComp and the period.
                    if (algoId == roc_5min_AlgoId)
                    {
                        limits.rateOfChangePeriod = 300;
                    }
                    else if (algoId == roc_10min_AlgoId)
                    {
                        limits.rateOfChangePeriod = 600;
                    }
                    else if (algoId == roc_15min_AlgoId)
                    {
                        limits.rateOfChangePeriod = 900;
                    }
                    else if (algoId == roc_20min_AlgoId)
                    {
                        limits.rateOfChangePeriod = 1200;
                    }
                    else if (algoId == roc_30min_AlgoId)
                    {
                        limits.rateOfChangePeriod = 1800;
                    }
                    else if (algoId == roc_hour_AlgoId)
                    {
                        limits.rateOfChangePeriod = 3600;
                    }
                    else if (algoId == roc_day_AlgoId)
                    {
                        limits.rateOfChangePeriod = 86400;
                    }
                }
            }
        }
        catch(NoSuchObjectException ex)
        {
            tsdb.warning("readLimits: " + ex);
        }
        catch(Exception ex)
        {
            // SQL and other failures are wrapped in DbIoException, so callers handle one checked
            // type.
            throw new DbIoException("readLimits: Cannot read limit/comp info: "
                + ex);
        }
        return limits;
    }

    /**
     * Reads the limits of a time series for one season.
     * @param dataId the data type id of time series being monitored
     * @param seasonName the season name of time series being monitored.
     */
    public Limits readLimits(int dataId, String seasonName) throws DbIoException
    {
        Limits limits = new Limits(dataId);
        if (inClause == null)
        {
            getAlgorithmIds();
            if (inClause == null)
            {
                return limits;
            }
        }

        // Same as the one-argument read, but also joins the computation's properties and keeps
        // only computations having some property whose value equals the season name.
        String q = "SELECT DISTINCT CP_COMPUTATION.COMPUTATION_ID"
                + " FROM CP_COMPUTATION, CP_COMP_TS_PARM , CP_COMP_PROPERTY"
                + " WHERE CP_COMPUTATION.COMPUTATION_ID"
                + " = CP_COMP_TS_PARM.COMPUTATION_ID"
                + " AND CP_COMP_TS_PARM.SITE_DATATYPE_ID = "
                + dataId
                + " AND CP_COMPUTATION.ALGORITHM_ID "
                + inClause
                + "AND CP_COMP_PROPERTY.COMPUTATION_ID = CP_COMP_TS_PARM.COMPUTATION_ID"
                + " AND CP_COMP_PROPERTY.PROP_VALUE = '"
                + sqlEscape(seasonName) + "'";

            // Result handling matches readLimits(int): properties accumulate into one Limits and
            // the algorithm id picks value versus ROC and the period.
            try
            {
                ResultSet rs = tsdb.doQuery2(q);
                while (rs != null && rs.next())
                {
                    int compId = rs.getInt(1);
                    DbComputation comp = tsdb.getComputationById(compId);
                    if (comp == null)
                    {
                        continue;
                    }
                    // Later computations overwrite fields set by earlier ones, as in the
                    // single-season read.
                    PropertiesUtil.loadFromProps(limits, comp.getProperties());

                    int algoId = comp.getAlgorithmId();
                    if (comp.getAlgorithmId() == valueAlgoId)
                    {
                        limits.valueComp = comp;
                        limits.valueLimitsEnabled = limits.valueComp.isEnabled();
                    }
                    else // it's a rate-of-change comp. But which period?
                    {
                        limits.rocComp = comp;
                        limits.rocLimitsEnabled = limits.rocComp.isEnabled();
                        if (algoId == roc_5min_AlgoId)
                        {
                            limits.rateOfChangePeriod = 300;
                        }
                        else if (algoId == roc_10min_AlgoId)
                        {
                            limits.rateOfChangePeriod = 600;
                        }
                        else if (algoId == roc_15min_AlgoId)
                        {
                            limits.rateOfChangePeriod = 900;
                        }
                        else if (algoId == roc_20min_AlgoId)
                        {
                            limits.rateOfChangePeriod = 1200;
                        }
                        else if (algoId == roc_30min_AlgoId)
                        {
                            limits.rateOfChangePeriod = 1800;
                        }
                        else if (algoId == roc_hour_AlgoId)
                        {
                            limits.rateOfChangePeriod = 3600;
                        }
                        else if (algoId == roc_day_AlgoId)
                        {
                            limits.rateOfChangePeriod = 86400;
                        }
                    }
                }
            }
            catch(NoSuchObjectException ex)
            {
                // A missing computation is only logged, and the partly filled limits are still
                // returned.
                tsdb.warning("readLimits: " + ex);
            }
            catch(Exception ex)
            {
                throw new DbIoException("readLimits: Cannot read limit/comp info: "
                    + ex);
             }
        return limits;
    }

    /**
     * Reads the season properties from TSDB_PROPERTY.
     * @return Properties object contains all property names and values.
     */
    public Properties readSeasonProperty ()
    {
        // Replaces the cache on every call, so later writeSeasonProperty comparisons see the
        // database as read here.
        seasonProp = new Properties();
        String q = "SELECT  prop_name , prop_value"
                  +" FROM tsdb_property ";
        try
        {
            ResultSet rs = tsdb.doQuery2(q);
            while (rs != null && rs.next())
            {
                // Properties rejects null keys and values with an exception. That exception, like
                // any query failure, is caught below, so the method returns whatever rows were
                // cached before it.
                seasonProp.put(rs.getString(1) ,rs.getString(2));
            }
        }
        catch(Exception ex)
        {
            // Errors are logged, not thrown; callers get a possibly empty Properties object.
            tsdb.warning("readSeasonProperties: Cannot read season info: "+ex);
        }
        return seasonProp;
    }

    /**
     * Writes the season properties to TSDB_PROPERTY.
     * @param seasonProperty the Property list of season.
     */
    public void writeSeasonProperty (Properties seasonProperty) throws DbIoException
    {
        try
        {
            // A null argument writes nothing.
            if ( seasonProperty != null )
            {
                // propertyNames also yields keys from the argument's defaults, and all of them are
                // written.
                Enumeration<String> e = (Enumeration<String>)seasonProperty.propertyNames();
                while ( e.hasMoreElements() )
                {
                    String seasonKey = e.nextElement();
                    String q = "";
                    // Needs seasonProp loaded by readSeasonProperty. A key already cached is
                    // updated only when its value differs; an unknown key is inserted.
                    if ( seasonProp.containsKey(seasonKey) )
                    {
                        if (!seasonProp.getProperty(seasonKey).equals(seasonProperty.getProperty(seasonKey)))
                        {
                            q = "update TSDB_PROPERTY set prop_value = '"
                                    + sqlEscape(seasonProperty.getProperty(seasonKey)) + "'"
                                    + " where prop_name ='" + sqlEscape(seasonKey) + "'";
                        }
                    }
                    else
                    {
                        // Positional INSERT of name then value, matching the select order used by
                        // readSeasonProperty.
                        q = "INSERT INTO TSDB_PROPERTY VALUES ('"
                                + sqlEscape(seasonKey) + "', '"
                                + sqlEscape(seasonProperty.getProperty(seasonKey)) +"')" ;
                    }
                    // Each key is committed on its own, so a failure part way leaves earlier keys
                    // stored. The cache is updated only after the commit, so it tracks what
                    // reached the database.
                    tsdb.doModify(q,true);
                    tsdb.commit();
                    seasonProp.setProperty(seasonKey,seasonProperty.getProperty(seasonKey));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new DbIoException("write seasonal limits: "
                + "Cannot write seasonal limits info: "+e);
        }
    }

    /**
     * Reads the limits of a time series, one Limits object per season.
     * @param dataId the data type id of time series being monitored
     */
    public ArrayList<Limits> readAllLimits(int dataId) throws DbIoException
    {
        // Both collections are replaced on every call, so results from an earlier call are not
        // shared with this one.
        limitsArray = new ArrayList<Limits>();
        limitHashMap = new HashMap<String,Limits>();
        // Default object used for computations that carry no seasonName property.
        Limits limits = new Limits(dataId);
        if (inClause == null)
        {
            getAlgorithmIds();
            if (inClause == null)
            {
                // An empty list, not a list holding one default Limits, signals that no limit
                // algorithm exists.
                return limitsArray;
            }
        }

        String q = "SELECT DISTINCT CP_COMPUTATION.COMPUTATION_ID"
            + " FROM CP_COMPUTATION, CP_COMP_TS_PARM"
            + " WHERE CP_COMPUTATION.COMPUTATION_ID"
            + " = CP_COMP_TS_PARM.COMPUTATION_ID"
            + " AND CP_COMP_TS_PARM.SITE_DATATYPE_ID = "
            + dataId
            + " AND CP_COMPUTATION.ALGORITHM_ID "
            + inClause;

        try
        {
            ResultSet rs = tsdb.doQuery2(q);
            while (rs != null && rs.next())
            {
                int compId = rs.getInt(1);
                DbComputation comp = tsdb.getComputationById(compId);
                if (comp == null)
                {
                    continue;
                }
                // Computations sharing a seasonName accumulate into one Limits. A computation
                // without seasonName keeps using whichever Limits the variable last held, either
                // the initial default or the last seasonal one.
                if (comp.getProperties().getProperty("seasonName") != null)
                {
                    if (limitHashMap.containsKey(comp.getProperties().getProperty("seasonName")))
                    {
                        limits = limitHashMap.get(comp.getProperties().getProperty("seasonName"));
                    }
                    else
                    {
                        limits = new Limits(dataId);
                    }
                }
                // Loads properties, classifies value versus ROC, and registers seasonal Limits in
                // limitHashMap.
                saveMultipleLimits(comp,limits);
            }
        }
        catch(NoSuchObjectException ex)
        {
            tsdb.warning("readLimits: " + ex);
        }
        catch(Exception ex)
        {
            throw new DbIoException("readLimits: Cannot read limit/comp info: "
                + ex);
        }
        // If any seasonal computation was seen, the result is one Limits per season, in HashMap
        // order. Example: value and ROC for Summer plus value for Winter give two objects.
        // Otherwise the list holds the single unseasoned Limits.
        if (limitHashMap.size() >= 1)
        {
            limitsArray.clear();
            limitsArray.addAll(limitHashMap.values());
        }
        else
        {
            limitsArray.add(limits);
        }
        return limitsArray;
    }


    /**
     * Shared step for readAllLimits. It loads properties, classifies the computation, sets the ROC
     * period, and then stores the Limits under its season so later computations of that season
     * reuse it.
     */
    private void saveMultipleLimits( DbComputation comp,Limits limits)
    {
        PropertiesUtil.loadFromProps(limits, comp.getProperties());
        int algoId = comp.getAlgorithmId();
        if (comp.getAlgorithmId() == valueAlgoId)
        {
            limits.valueComp = comp;
            limits.valueLimitsEnabled = limits.valueComp.isEnabled();
        }
        else // it's a rate-of-change comp. But which period?
        {
            limits.rocComp = comp;
            limits.rocLimitsEnabled = limits.rocComp.isEnabled();
            if (algoId == roc_5min_AlgoId)
            {
                limits.rateOfChangePeriod = 300;
            }
            else if (algoId == roc_10min_AlgoId)
            {
                limits.rateOfChangePeriod = 600;
            }
            else if (algoId == roc_15min_AlgoId)
            {
                limits.rateOfChangePeriod = 900;
            }
            else if (algoId == roc_20min_AlgoId)
            {
                limits.rateOfChangePeriod = 1200;
            }
            else if (algoId == roc_30min_AlgoId)
            {
                limits.rateOfChangePeriod = 1800;
            }
            else if (algoId == roc_hour_AlgoId)
            {
                limits.rateOfChangePeriod = 3600;
            }
            else if (algoId == roc_day_AlgoId)
            {
                limits.rateOfChangePeriod = 86400;
            }
        }
        if ( comp.getProperties().getProperty("seasonName") != null)
        {
            // Putting the same object again for a season already present is harmless; the map
            // still holds one entry per season.
            limitHashMap.put(comp.getProperties().getProperty("seasonName"), limits);
        }
    }

    /**
     * Fetches the limit algorithm ids and the LimitChecker application id
     * from the database and remembers them. Posts a warning msg if there is
     * no LimitChecker application.
     * @throws DbIoException if doQuery fails.
     */
    public void getAlgorithmIds()
        throws DbIoException
    {
        // Runs once per helper; the flag is set only at the end, so an exception lets a later call
        // retry.
        if (haveAlgorithmIds)
        {
            return;
        }
        try
        {
            String q = "SELECT ALGORITHM_ID, ALGORITHM_NAME from CP_ALGORITHM";
            ResultSet rs = tsdb.doQuery(q);
            StringBuilder sb = new StringBuilder();
            while (rs != null && rs.next())
            {
                int    id = rs.getInt(1);
                String name = rs.getString(2);
                // Names compare case-insensitively against the two constants plus suffixes, for
                // example LimitsOnROC_Hour. Each match records its id and appends it with a
                // trailing comma.
                if (name.equalsIgnoreCase(LimitsOnROC_algoName + "_5min"))
                {
                    roc_5min_AlgoId = id;
                    sb.append("" + id + ",");
                }
                else if (name.equalsIgnoreCase(LimitsOnROC_algoName + "_10min"))
                {
                    roc_10min_AlgoId = id;
                    sb.append("" + id + ",");
                }
                else if (name.equalsIgnoreCase(LimitsOnROC_algoName + "_15min"))
                {
                    roc_15min_AlgoId = id;
                    sb.append("" + id + ",");
                }
                else if (name.equalsIgnoreCase(LimitsOnROC_algoName + "_20min"))
                {
                    roc_20min_AlgoId = id;
                    sb.append("" + id + ",");
                }
                else if (name.equalsIgnoreCase(LimitsOnROC_algoName + "_30min"))
                {
                    roc_30min_AlgoId = id;
                    sb.append("" + id + ",");
                }
                else if (name.equalsIgnoreCase(LimitsOnROC_algoName + "_Hour"))
                {
                    roc_hour_AlgoId = id;
                    sb.append("" + id + ",");
                }
                else if (name.equalsIgnoreCase(LimitsOnROC_algoName + "_Day"))
                {
                    roc_day_AlgoId = id;
                    sb.append("" + id + ",");
                }
                else if (name.equalsIgnoreCase(LimitsOnValue_algoName))
                {
                    valueAlgoId = id;
                    sb.append("" + id + ",");
                }
            }
            // Drops the trailing comma: "12,15," becomes "12,15", giving "IN (12,15)". With no
            // matching algorithms, inClause stays null.
            int len = sb.length();
            if (len > 0)
            {
                len--;
                sb.setLength(len);
                inClause = "IN ("+sb.toString()+")";
            }
        }
        catch(SQLException ex)
        {
            throw new DbIoException("getAlgorithmIds: Cannot read algorithm IDs: "
                + ex);
        }

        try
        {
            String q = "SELECT LOADING_APPLICATION_ID"
                + " FROM hdb_loading_application"
                + " WHERE LOADING_APPLICATION_NAME = 'LimitChecker'";
            ResultSet rs = tsdb.doQuery(q);
            // Only the first row is used. A missing LimitChecker row is a warning, not an error,
            // and limitCheckerAppId stays -1.
            if (rs != null && rs.next())
            {
                limitCheckerAppId = rs.getInt(1);
            }
            else
            {
                tsdb.warning("No LimitChecker application, no limits will be checked!");
            }

        }
        catch(SQLException ex)
        {
            throw new DbIoException("getAlgorithmIds: Cannot read 'LimitChecker' app info: " + ex);
        }

        haveAlgorithmIds = true;
    }

    /**
     * Writes the limits object.
     * @param limits the limits to write
     * @param dd the time series the limits belong to
     */
    public void writeLimits(Limits limits, DataDescriptor dd) throws DbIoException
    {
        // Reads existing computations for the data id, not per season, so the write updates their
        // ids instead of creating duplicates.
        Limits oldLimits = readLimits(dd.getDataId());
        // Non-empty season names add a suffix, for example "ValueLimits dataId=42 season=Summer".
        String seasonName = "";
        if (limits.getSeasonName() != null && limits.getSeasonName().length() > 0) //for Multiple season
        {
            seasonName = " season="+limits.getSeasonName();
        }
        if (oldLimits.valueComp != null)
        {
            limits.valueComp = oldLimits.valueComp;
        }
        else
        {
            // Id -1 marks a computation not yet stored. The delete branches below rely on it to
            // skip records that never existed.
            limits.valueComp = new DbComputation(-1,
                "ValueLimits dataId=" + limits.getDataId() + seasonName);
        }

        if (oldLimits.rocComp != null)
        {
            limits.rocComp = oldLimits.rocComp;
        }
        else
        {
            limits.rocComp = new DbComputation(-1,
                "RocLimits dataId=" + limits.getDataId() + seasonName);
        }

        // Names are reset even on reused computations, so a season change is reflected in the
        // stored name.
        limits.valueComp.setName("ValueLimits dataId=" + limits.getDataId() + seasonName);
        limits.rocComp.setName("RocLimits dataId=" + limits.getDataId() + seasonName);
        Properties props = limits.valueComp.getProperties();
        // Clearing first means keys from the previous limits cannot survive a rewrite.
        props.clear();
        // One input parameter object serves both computations; its algorithm parameter type is set
        // to "i" for value and "id" for ROC just before each addParm.
        DbCompParm parm = new DbCompParm("input", limits.getDataId(),
            dd.getIntervalCode(), dd.getStatisticsCode(), 0);

        if (limits.valueLimitsDefined())
        {
            // storeInProps writes every Limits field as a property, then compaction removes
            // undefined values and the ROC and enabled keys.
            PropertiesUtil.storeInProps(limits, props, null);
            compactValueLimitsProps(limits, props);
            parm.setAlgoParmType("i");
            limits.valueComp.addParm(parm);
            limits.valueComp.setAlgorithmId(valueAlgoId);
            // The enabled flag is kept on the computation itself, which is why compaction removes
            // it from the properties.
            limits.valueComp.setEnabled(limits.valueLimitsEnabled);
            limits.valueComp.setAppId(limitCheckerAppId);
            tsdb.writeComputation(limits.valueComp);
        }
        else if (limits.valueComp.getId() != -1)
        {
            try
            {
                tsdb.deleteComputation(limits.valueComp.getId());
            }
            catch (ConstraintException ex)
            {
                tsdb.warning("writeLimits: cannot delete value comp id="
                    + limits.valueComp.getId() + ": " + ex);
            }
        }
        props = limits.rocComp.getProperties();
        props.clear();
        // A period outside the seven supported values, or one whose algorithm was not found, maps
        // to -1.
        int rocAlgoId = getRocAlgoIdForPeriod(limits.rateOfChangePeriod);
        if (limits.rocLimitsDefined())
        {
            // Defined ROC limits with no matching algorithm are not stored; only a warning is
            // issued.
            if (rocAlgoId == -1)
            {
                tsdb.warning("Cannot store ROC limits for " + dd.getDisplayName()
                    + ": no algorithm ID for period " + limits.rateOfChangePeriod);
            }
            else
            {
                PropertiesUtil.storeInProps(limits, props, null);
                compactROCLimitsProps(limits, props);
                parm.setAlgoParmType("id");
                limits.rocComp.addParm(parm);
                try
                {
                    // Attaches the algorithm object; if it cannot be loaded, the id is still set
                    // below and the computation is written.
                    limits.rocComp.setAlgorithm(tsdb.getAlgorithmById(rocAlgoId));
                }
                catch(NoSuchObjectException e)
                {
                    tsdb.warning("writeLimits: cannot set roc algorithm for id ="
                            + rocAlgoId + ": " + e);
                }

                limits.rocComp.setAlgorithmId(rocAlgoId);
                limits.rocComp.setEnabled(limits.rocLimitsEnabled);
                limits.rocComp.setAppId(limitCheckerAppId);
                tsdb.writeComputation(limits.rocComp);
            }
        }
        else if (limits.rocComp.getId() != -1)
        {
            // ROC limits are no longer defined but a stored computation exists, so it is deleted;
            // a constraint failure is logged.
            try
            {
                tsdb.deleteComputation(limits.rocComp.getId());
            }
            catch (ConstraintException ex)
            {
                tsdb.warning("writeLimits: cannot delete roc comp id="
                    + limits.rocComp.getId() + ": " + ex);
            }
        }
    }

    /**
     * Deletes the value and rate-of-change computations of a time series.
     * @param ddId the data type id of the time series
     */
    public void deleteLimits(int ddId) throws DbIoException
    {
        // Finds the computations through readLimits(int), so only the one value and one ROC
        // computation that read keeps are deleted for the data id.
        Limits limits = readLimits(ddId);
        if (limits == null)
        {
            return;
        }
        try
        {
        // Only stored computations, with id other than -1, are deleted. A ConstraintException from
        // the value delete skips the ROC delete and is not reported.
        if (limits.valueComp != null)
        {
            if (limits.valueComp.getId() != -1)
            {
                tsdb.deleteComputation(limits.valueComp.getId());
            }
        }
        if (limits.rocComp != null)
        {
            if (limits.rocComp.getId() != -1)
            {
                tsdb.deleteComputation(limits.rocComp.getId());
            }
        }
        }
        catch (ConstraintException ex) { /* do nothing */ }
    }

    /**
     * Writes the limits objects for multiple seasons.
     * @param limitsArray the limits to write, one per season
     * @param dd the time series the limits belong to
     */
    public void writeLimits(ArrayList<Limits> limitsArray, DataDescriptor dd) throws DbIoException
    {
        ArrayList<Limits> oldLimitsArray = new ArrayList<Limits>();

        // Requires at least one element. A single Limits goes through the one-season writer, which
        // uses the unseasoned read.
        if (limitsArray.size() <= 1 )
        {
            writeLimits(limitsArray.get(0),dd);
        }
        else
        {
            for ( int i=0; i<limitsArray.size(); i++ )
            {
                // Only entries whose getLimitState() is non-zero are written; the rest are left as
                // stored.
                if ( limitsArray.get(i).getLimitState() != 0 )
                {
                Limits limits = limitsArray.get(i);
                String seasonName = "";
                if (limits.getSeasonName() != null && limits.getSeasonName().length() > 0) //for Multiple season
                {
                    seasonName = " season="+limits.getSeasonName();
                }
                Limits oldLimits;
                // Unseasoned entries reuse computations found by the plain read. Seasonal entries
                // reuse those found by the season-filtered read, so each season updates its own
                // records.
                if (seasonName.equals(""))
                {
                    oldLimits = readLimits(dd.getDataId());
                }
                else
                {
                    oldLimits = readLimits(dd.getDataId(),limitsArray.get(i).getSeasonName());
                }

                if (oldLimits.valueComp != null)
                {
                    limits.valueComp = oldLimits.valueComp;
                }
                else
                {
                    // New computations start without the season suffix; the setName calls just
                    // below add it.
                    limits.valueComp = new DbComputation(-1,
                        "ValueLimits dataId=" + limits.getDataId());
                }

                if (oldLimits.rocComp != null)
                {
                    limits.rocComp   = oldLimits.rocComp;
                }
                else
                {
                    limits.rocComp = new DbComputation(-1,
                        "RocLimits dataId=" + limits.getDataId());
                }

                limits.valueComp.setName("ValueLimits dataId=" + limits.getDataId() + seasonName);
                limits.rocComp.setName("RocLimits dataId=" + limits.getDataId() + seasonName);
                Properties props = limits.valueComp.getProperties();
                props.clear();
                DbCompParm parm = new DbCompParm("input", limits.getDataId(),
                    dd.getIntervalCode(), dd.getStatisticsCode(), 0);
                // From here the steps match the single-season writer: store and compact
                // properties, add the typed input parameter, set algorithm, enabled flag and
                // application id, then write or delete.
                if (limits.valueLimitsDefined())
                {
                    PropertiesUtil.storeInProps(limits, props, null);
                    compactValueLimitsProps(limits, props);
                    parm.setAlgoParmType("i");
                    limits.valueComp.addParm(parm);
                    limits.valueComp.setAlgorithmId(valueAlgoId);
                    limits.valueComp.setEnabled(limits.valueLimitsEnabled);
                    limits.valueComp.setAppId(limitCheckerAppId);
                    tsdb.writeComputation(limits.valueComp, false);
                }
                else if (limits.valueComp.getId() != -1)
                {
                    try
                    {
                        tsdb.deleteComputation(limits.valueComp.getId());
                    }
                    catch (ConstraintException ex)
                    {
                        tsdb.warning("writeLimits: cannot delete value comp id="
                            + limits.valueComp.getId() + ": " + ex);
                    }
                }

                props = limits.rocComp.getProperties();
                props.clear();
                // Same period-to-algorithm lookup as the single-season path; -1 makes the ROC half
                // warn and skip.
                int rocAlgoId = getRocAlgoIdForPeriod(limits.rateOfChangePeriod);
                if (limits.rocLimitsDefined())
                {
                    if (rocAlgoId == -1)
                    {
                        tsdb.warning("Cannot store ROC limits for " + dd.getDisplayName()
                            + ": no algorithm ID for period " + limits.rateOfChangePeriod);
                    }
                    else
                    {
                        PropertiesUtil.storeInProps(limits, props, null);
                        compactROCLimitsProps(limits, props);
                        parm.setAlgoParmType("id");
                        limits.rocComp.addParm(parm);
                        try
                        {
                            limits.rocComp.setAlgorithm(tsdb.getAlgorithmById(rocAlgoId));
                        }
                        catch(NoSuchObjectException e)
                        {
                            tsdb.warning("writeLimits: cannot set roc algorithm for id ="
                                    + rocAlgoId + ": " + e);
                        }
                        limits.rocComp.setAlgorithmId(rocAlgoId);
                        limits.rocComp.setEnabled(limits.rocLimitsEnabled);
                        limits.rocComp.setAppId(limitCheckerAppId);
                        tsdb.writeComputation(limits.rocComp);
                    }
                }
                else if (limits.rocComp.getId() != -1)
                {
                    try
                    {
                        tsdb.deleteComputation(limits.rocComp.getId());
                    }
                    catch (ConstraintException ex)
                    {
                        tsdb.warning("writeLimits: cannot delete roc comp id="
                            + limits.rocComp.getId() + ": " + ex);
                    }
                }
            }
           }
        }
    }

    /**
     * Strip out any 'undefined' limit values.
     * @param limits the limits being stored
     * @param props the properties to compact
     */
    private void compactValueLimitsProps(Limits limits, Properties props)
    {
        // Sentinels mark undefined limits: MAX_VALUE for highs, NEGATIVE_INFINITY for lows and -1
        // for severities. With only redHighValue=100 set, those checks keep redHighValue and drop
        // the other value and severity keys.
        if (limits.redHighValue == Double.MAX_VALUE)
        {
            props.remove("redHighValue");
        }
        if (limits.redHighSeverityId == -1)
        {
            props.remove("redHighSeverityId");
        }
        if (limits.redLowValue == Double.NEGATIVE_INFINITY)
        {
            props.remove("redLowValue");
        }
        if (limits.redLowSeverityId == -1)
        {
            props.remove("redLowSeverityId");
        }
        if (limits.yellowHighValue == Double.MAX_VALUE)
        {
            props.remove("yellowHighValue");
        }
        if (limits.yellowHighSeverityId == -1)
        {
            props.remove("yellowHighSeverityId");
        }
        if (limits.yellowLowValue == Double.NEGATIVE_INFINITY)
        {
            props.remove("yellowLowValue");
        }
        if (limits.yellowLowSeverityId == -1)
        {
            props.remove("yellowLowSeverityId");
        }
        if (limits.rejectHighValue == Double.MAX_VALUE)
        {
            props.remove("rejectHighValue");
        }
        if (limits.rejectLowValue  == Double.NEGATIVE_INFINITY)
        {
            props.remove("rejectLowValue");
        }
        // ROC keys belong to the ROC computation, and the enabled flags are stored on the
        // computation, so none of them stay in the value computation's properties.
        props.remove("highRateOfChange");
        props.remove("lowRateOfChange");
        props.remove("rateOfChangePeriod");
        props.remove("valueLimitsEnabled"); // stored in comp.enabled
        props.remove("rocLimitsEnabled");   // stored in comp.enabled
        props.remove("rateOfChangeSeverityId");
    }

    /**
     * Strip out any 'undefined' rate-of-change values.
     * @param limits the limits being stored
     * @param props the properties to compact
     */
    private void compactROCLimitsProps(Limits limits, Properties props)
    {
        // The period is encoded by which LimitsOnROC algorithm is chosen, so it is never stored as
        // a property.
        props.remove("rateOfChangePeriod");
        if (limits.highRateOfChange == Double.MAX_VALUE)
        {
            props.remove("highRateOfChange");
        }
        if (limits.lowRateOfChange == Double.NEGATIVE_INFINITY)
        {
            props.remove("lowRateOfChange");
        }
        if (limits.rateOfChangeSeverityId == -1)
        {
            props.remove("rateOfChangeSeverityId");
        }
        // Value-limit keys belong to the value computation and are always removed here.
        props.remove("redHighValue");
        props.remove("redHighSeverityId");
        props.remove("redLowValue");
        props.remove("redLowSeverityId");
        props.remove("yellowHighValue");
        props.remove("yellowHighSeverityId");
        props.remove("yellowLowValue");
        props.remove("yellowLowSeverityId");
        props.remove("rejectHighValue");
        props.remove("rejectLowValue");
        props.remove("valueLimitsEnabled"); // stored in comp.enabled
        props.remove("rocLimitsEnabled");   // stored in comp.enabled
    }


    /**
     * Inverse of the period mapping in the readers: 3600 returns roc_hour_AlgoId. Any other period
     * returns -1, as does a period whose algorithm was not found.
     */
    private int getRocAlgoIdForPeriod(int period)
    {
        switch (period)
        {
        case 300:      return roc_5min_AlgoId;
        case 600:      return roc_10min_AlgoId;
        case 900:      return roc_15min_AlgoId;
        case 1200:     return roc_20min_AlgoId;
        case 1800:     return roc_30min_AlgoId;
        case 3600:     return roc_hour_AlgoId;
        case 86400:    return roc_day_AlgoId;
        default: return -1;
        }
    }

    /**
     * This getter and those below return -1 until getAlgorithmIds has found the named algorithm.
     */
    public int getRoc_10min_AlgoId()
    {
        return roc_10min_AlgoId;
    }

    public int getRoc_15min_AlgoId()
    {
        return roc_15min_AlgoId;
    }

    public int getRoc_20min_AlgoId()
    {
        return roc_20min_AlgoId;
    }

    public int getRoc_30min_AlgoId()
    {
        return roc_30min_AlgoId;
    }

    public int getRoc_5min_AlgoId()
    {
        return roc_5min_AlgoId;
    }

    public int getRoc_day_AlgoId()
    {
        return roc_day_AlgoId;
    }

    public int getRoc_hour_AlgoId()
    {
        return roc_hour_AlgoId;
    }

    public int getValueAlgoId()
    {
        return valueAlgoId;
    }
}
