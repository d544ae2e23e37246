// Stand-in for decodes.tsdb.DbCompAlgorithm: an algorithm record with parameters and properties.
package decodes.tsdb;

import java.util.ArrayList;
import java.util.Properties;

/** An algorithm (row of cp_algorithm) with its parameters and properties. */
public class DbCompAlgorithm
{
	private int id = -1;
	private String name;
	private String execClass = null;
	private String comment = null;
	private Properties properties = new Properties();
	private ArrayList<DbAlgoParm> parms = new ArrayList<DbAlgoParm>();

	/** @param name the algorithm name */
	public DbCompAlgorithm(String name)
	{
		this.name = name;
	}

	/** @return the id, -1 = not yet stored */
	public int getId() { return id; }

	/** @param id the id */
	public void setId(int id) { this.id = id; }

	/** @return the name */
	public String getName() { return name; }

	/** @return the class that runs the algorithm */
	public String getExecClass() { return execClass; }

	/** @param execClass the class that runs the algorithm */
	public void setExecClass(String execClass) { this.execClass = execClass; }

	/** @return the comment */
	public String getComment() { return comment; }

	/** @param comment the comment */
	public void setComment(String comment) { this.comment = comment; }

	/** @return the properties */
	public Properties getProperties() { return properties; }

	/**
	 * @param name property name
	 * @param value property value
	 */
	public void setProperty(String name, String value) { properties.setProperty(name, value); }

	/** @param parm a parameter to add */
	public void addParm(DbAlgoParm parm) { parms.add(parm); }

	/** @return the parameters */
	public ArrayList<DbAlgoParm> getParms() { return parms; }
}
