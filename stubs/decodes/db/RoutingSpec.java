// Stand-in for decodes.db.RoutingSpec: what a routing run reads, from where, and where it writes.
package decodes.db;

import java.util.Properties;

/**
 * A routing specification, built in memory by the caller.
 */
public class RoutingSpec
{
	/** The name. */
	public String name;
	/** Properties for the data source and consumer. */
	public Properties properties = new Properties();
	/** Output format name. */
	public String outputFormat;
	/** Output time zone. */
	public String outputTimeZoneAbbr;
	/** Presentation group name, or null. */
	public String presentationGroupName;
	/** Consumer type: "file", "directory", "pipe" or a DataConsumer enum value / class name. */
	public String consumerType;
	/** Consumer argument (file name, directory, command). */
	public String consumerArg;
	/** Since-time expression, or null. */
	public String sinceTime;
	/** Until-time expression, or null. */
	public String untilTime;
	/** The data source. */
	public DataSource dataSource;
	/** Whether equations are run. */
	public boolean enableEquations;

	/** @param name the name */
	public RoutingSpec(String name)
	{
		this.name = name;
	}

	/**
	 * @param name property name
	 * @param value property value
	 */
	public void setProperty(String name, String value)
	{
		properties.setProperty(name, value);
	}

	/** @return the database this spec belongs to */
	public Database getDatabase()
	{
		return Database.getDb();
	}
}
