// Stand-in for decodes.tsdb.DbComputation: a computation record with its parameters and properties.
package decodes.tsdb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/** A computation (row of cp_computation) with its parameters and properties. */
public class DbComputation
{
	private int id;
	private String name;
	private int algorithmId = -1;
	private DbCompAlgorithm algorithm = null;
	private int appId = -1;
	private String applicationName = null;
	private boolean enabled = false;
	private int dataSourceId = -1;
	private Properties properties = new Properties();
	private ArrayList<DbCompParm> parms = new ArrayList<DbCompParm>();

	/**
	 * @param id the computation id, -1 = not yet stored
	 * @param name the name
	 */
	public DbComputation(int id, String name)
	{
		this.id = id;
		this.name = name;
	}

	/** @return the id, -1 = not yet stored */
	public int getId() { return id; }

	/** @param id the id */
	public void setId(int id) { this.id = id; }

	/** @return the name */
	public String getName() { return name; }

	/** @param name the name */
	public void setName(String name) { this.name = name; }

	/** @return the properties (live object) */
	public Properties getProperties() { return properties; }

	/** @return the algorithm id, -1 = none */
	public int getAlgorithmId() { return algorithmId; }

	/** @param algorithmId the algorithm id */
	public void setAlgorithmId(int algorithmId) { this.algorithmId = algorithmId; }

	/** @return the algorithm object, null if not set */
	public DbCompAlgorithm getAlgorithm() { return algorithm; }

	/** Sets the algorithm and its id. @param algo the algorithm */
	public void setAlgorithm(DbCompAlgorithm algo)
	{
		algorithm = algo;
		if (algo != null)
			algorithmId = algo.getId();
	}

	/** @return true if enabled */
	public boolean isEnabled() { return enabled; }

	/** @param enabled true to enable */
	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	/** @return the loading application id, -1 = none */
	public int getAppId() { return appId; }

	/** @param appId the loading application id */
	public void setAppId(int appId) { this.appId = appId; }

	/** @return the loading application name */
	public String getApplicationName() { return applicationName; }

	/** @param n the loading application name */
	public void setApplicationName(String n) { applicationName = n; }

	/** @return the data source id of this computation's output, -1 = not known */
	public int getDataSourceId() { return dataSourceId; }

	/** @param id the data source id */
	public void setDataSourceId(int id) { dataSourceId = id; }

	/**
	 * Adds a parameter; one with the same role replaces the old one.
	 * @param parm the parameter
	 */
	public void addParm(DbCompParm parm)
	{
		for(int i = 0; i < parms.size(); i++)
			if (parms.get(i).getRoleName().equalsIgnoreCase(parm.getRoleName()))
			{
				parms.set(i, parm);
				return;
			}
		parms.add(parm);
	}

	/** @return an iterator over the parameters */
	public Iterator<DbCompParm> getParms() { return parms.iterator(); }
}
