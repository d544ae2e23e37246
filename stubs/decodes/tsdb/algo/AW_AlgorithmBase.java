// Stand-in for decodes.tsdb.algo.AW_AlgorithmBase: base of time-slice algorithms; binds roles to series, runs the slices, saves the results.
package decodes.tsdb.algo;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbCompException;
import decodes.tsdb.DbCompParm;
import decodes.tsdb.DbComputation;
import decodes.tsdb.IntervalCodes;
import decodes.tsdb.ParmRef;
import decodes.tsdb.SiteDatatype;
import decodes.tsdb.TimeSeriesDb;
import decodes.tsdb.VarFlags;
import decodes.db.SiteName;

import ilex.util.Logger;
import ilex.util.PropertiesUtil;
import ilex.util.TextUtil;
import ilex.var.NamedVariable;
import ilex.var.TimedVariable;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Base of the time-slice algorithms. A host calls init(tsdb, comp) and then apply(since, until).
 * Each input role is a public double field of the subclass, set before each doAWTimeSlice(); an
 * input of parameter type "id" (input delta) gets the change of its series over the algorithm's
 * period instead. Properties of the computation are copied into the public fields named by
 * getPropertyNames().
 */
public abstract class AW_AlgorithmBase
{
	/** Kinds of algorithm; only time-slice algorithms are run here. */
	public enum AWAlgoType
	{
		/** one doAWTimeSlice() per time that has all inputs */
		TIME_SLICE
	}

	/** Kind of this algorithm, set by initAWAlgorithm(). */
	protected AWAlgoType _awAlgoType = AWAlgoType.TIME_SLICE;
	/** Time of the slice being computed. */
	protected Date _timeSliceBaseTime = null;
	/** The database the computation came from. */
	protected TimeSeriesDb tsdb = null;
	/** The computation being run. */
	protected DbComputation comp = null;

	private HashMap<String, ParmRef> parmRefs = new HashMap<String, ParmRef>();
	private HashMap<String, TimedVariable> sliceInputs = new HashMap<String, TimedVariable>();

	/** Called once after the properties are set. */
	protected abstract void initAWAlgorithm() throws DbCompException;

	/** Called before the first slice of a run. */
	protected abstract void beforeTimeSlices() throws DbCompException;

	/** Called once per time slice. */
	protected abstract void doAWTimeSlice() throws DbCompException;

	/** Called after the last slice of a run. */
	protected abstract void afterTimeSlices() throws DbCompException;

	/** @return the input role names */
	public abstract String[] getInputNames();

	/** @return the output role names */
	public abstract String[] getOutputNames();

	/** @return the property names */
	public abstract String[] getPropertyNames();

	/** Called when the host stops. */
	public void shutdown()
	{
	}

	/**
	 * Binds the computation: one ParmRef with an empty series per parameter, the properties, then
	 * initAWAlgorithm().
	 * @param tsdb the database
	 * @param comp the computation
	 * @throws DbCompException from initAWAlgorithm
	 */
	public void init(TimeSeriesDb tsdb, DbComputation comp)
		throws DbCompException
	{
		this.tsdb = tsdb;
		this.comp = comp;
		for(Iterator<DbCompParm> it = comp.getParms(); it.hasNext(); )
		{
			DbCompParm p = it.next();
			parmRefs.put(p.getRoleName(), new ParmRef(p,
				new CTimeSeries(p.getSiteDataTypeId(), p.getInterval(), p.getTableSelector())));
		}
		for(String name : getPropertyNames())
		{
			String v = PropertiesUtil.getIgnoreCase(comp.getProperties(), name);
			if (v != null)
				setField(name, v.trim());
		}
		initAWAlgorithm();
	}

	/**
	 * Reads the inputs for since..until (plus the delta period before since), runs the slices of
	 * that range and saves the outputs and the inputs whose flags changed.
	 * @param since first slice time
	 * @param until last slice time
	 * @throws Exception on database or computation failure
	 */
	public void apply(Date since, Date until)
		throws Exception
	{
		for(String role : getInputNames())
		{
			ParmRef ref = parmRefs.get(role);
			if (ref != null)
				tsdb.fillTimeSeries(ref.timeSeries,
					new Date(since.getTime() - deltaSeconds(ref.compParm) * 1000L), until);
		}
		runSlices(since, until);
		for(ParmRef ref : parmRefs.values())
			tsdb.saveTimeSeries(ref.timeSeries);
	}

	/**
	 * Runs one slice per input sample time in since..until at which every input has a value.
	 * @param since first slice time
	 * @param until last slice time
	 * @throws DbCompException from the algorithm
	 */
	public void runSlices(Date since, Date until)
		throws DbCompException
	{
		TreeSet<Date> times = new TreeSet<Date>();
		for(String role : getInputNames())
		{
			ParmRef ref = parmRefs.get(role);
			for(int i = 0; ref != null && i < ref.timeSeries.size(); i++)
			{
				Date t = ref.timeSeries.sampleAt(i).getTime();
				if (!t.before(since) && !t.after(until))
					times.add(t);
			}
		}
		beforeTimeSlices();
	nextSlice:
		for(Date t : times)
		{
			sliceInputs.clear();
			for(String role : getInputNames())
			{
				ParmRef ref = parmRefs.get(role);
				if (ref == null)
					continue nextSlice;
				long sec = t.getTime() / 1000L;
				TimedVariable tv = ref.timeSeries.findWithin(sec, 0);
				try
				{
					if (tv == null)
						continue nextSlice;
					double v = tv.getDoubleValue();
					if ("id".equalsIgnoreCase(ref.compParm.getAlgoParmType()))
					{
						TimedVariable prev = ref.timeSeries.findWithin(
							sec - deltaSeconds(ref.compParm), 0);
						if (prev == null)
							continue nextSlice;
						v -= prev.getDoubleValue();
					}
					getClass().getField(role).setDouble(this, v);
				}
				catch(Exception ex)
				{
					warning("Cannot set input '" + role + "' at " + t + ": " + ex);
					continue nextSlice;
				}
				sliceInputs.put(role, tv);
			}
			_timeSliceBaseTime = t;
			doAWTimeSlice();
		}
		afterTimeSlices();
	}

	/**
	 * Seconds over which an "id" input is differenced: the interval named after the last '_' of
	 * the class name (LimitsOnROC_Hour: 3600), else the parameter's interval; 0 for other types.
	 */
	private int deltaSeconds(DbCompParm p)
	{
		if (!"id".equalsIgnoreCase(p.getAlgoParmType()))
			return 0;
		String cn = getClass().getSimpleName();
		int u = cn.lastIndexOf('_');
		int s = u < 0 ? 0 : IntervalCodes.getIntervalSeconds(cn.substring(u + 1).toLowerCase());
		return s > 0 ? s : IntervalCodes.getIntervalSeconds(p.getInterval());
	}

	private void setField(String name, String v)
	{
		try
		{
			Field f = null;
			for(Field cf : getClass().getFields())
				if (cf.getName().equalsIgnoreCase(name))
					f = cf;
			Class<?> t = f.getType();
			if (t == double.class)
				f.setDouble(this, Double.parseDouble(v));
			else if (t == long.class)
				f.setLong(this, Long.parseLong(v));
			else if (t == int.class)
				f.setInt(this, Integer.parseInt(v));
			else if (t == boolean.class)
				f.setBoolean(this, TextUtil.str2boolean(v));
			else
				f.set(this, v);
		}
		catch(Exception ex)
		{
			warning("Cannot set property " + name + "='" + v + "': " + ex);
		}
	}

	/** @return the parameter of the role, null if none */
	public ParmRef getParmRef(String role)
	{
		return parmRefs.get(role);
	}

	/** @return the time series id of the role, -1 if none */
	public int getSDI(String role)
	{
		ParmRef ref = parmRefs.get(role);
		return ref == null ? -1 : ref.compParm.getSiteDataTypeId();
	}

	/** @return the first site name of the role's series, null if none */
	public String getSiteName(String role)
	{
		return getSiteName(role, null);
	}

	/**
	 * @param role the role
	 * @param nameType the name type wanted, null for the first name
	 * @return the site name of the role's series, null if none
	 */
	public String getSiteName(String role, String nameType)
	{
		ParmRef ref = parmRefs.get(role);
		if (ref == null)
			return null;
		try
		{
			SiteDatatype sd = new SiteDatatype(ref.compParm.getSiteDataTypeId());
			tsdb.expandSDI(sd);
			for(SiteName sn : sd.getSiteNames())
				if (nameType == null || nameType.equalsIgnoreCase(sn.getNameType()))
					return sn.getNameValue();
		}
		catch(Exception ex)
		{
			warning("Cannot get site name for role '" + role + "': " + ex);
		}
		return null;
	}

	/** @return the flags of the role's value in the current slice, 0 if none */
	public int getInputFlagBits(String role)
	{
		TimedVariable tv = sliceInputs.get(role);
		return tv == null ? 0 : tv.getFlags();
	}

	/** Sets bits in the flags of the role's value in the current slice and marks it to write. */
	public void setInputFlagBits(String role, int bits)
	{
		TimedVariable tv = sliceInputs.get(role);
		if (tv != null)
		{
			tv.setFlags(tv.getFlags() | bits);
			VarFlags.setToWrite(tv);
		}
	}

	/** Clears bits in the flags of the role's value in the current slice and marks it to write. */
	public void clearInputFlagBits(String role, int mask)
	{
		TimedVariable tv = sliceInputs.get(role);
		if (tv != null)
		{
			tv.setFlags(tv.getFlags() & ~mask);
			VarFlags.setToWrite(tv);
		}
	}

	/** Adds a value at the slice time to the output series named by the variable. */
	public void setOutput(NamedVariable v, double d)
	{
		ParmRef ref = parmRefs.get(v.getName());
		if (ref == null)
		{
			warning("No output parameter '" + v.getName() + "'");
			return;
		}
		TimedVariable tv = new TimedVariable(d);
		tv.setTime(_timeSliceBaseTime);
		tv.setSourceId(comp.getDataSourceId());
		VarFlags.setToWrite(tv);
		ref.timeSeries.addSample(tv);
	}

	/** Sets the units of the role's series. */
	public void setOutputUnitsAbbr(String role, String units)
	{
		ParmRef ref = parmRefs.get(role);
		if (ref != null)
			ref.timeSeries.setUnitsAbbr(units);
	}

	/** Logs at debug level 2. */
	public void debug2(String msg)
	{
		Logger.instance().debug2(getClass().getSimpleName() + " " + msg);
	}

	/** Logs at debug level 3. */
	public void debug3(String msg)
	{
		Logger.instance().debug3(getClass().getSimpleName() + " " + msg);
	}

	/** Logs an informational message. */
	public void info(String msg)
	{
		Logger.instance().info(getClass().getSimpleName() + " " + msg);
	}

	/** Logs a warning. */
	public void warning(String msg)
	{
		Logger.instance().warning(getClass().getSimpleName() + " " + msg);
	}
}
