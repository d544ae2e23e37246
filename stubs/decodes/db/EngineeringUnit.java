// Stand-in for decodes.db.EngineeringUnit: an engineering unit, one shared object per abbreviation.
package decodes.db;

import java.util.HashMap;

/** An engineering unit. There is one shared object per abbreviation (case ignored). */
public class EngineeringUnit
{
	private static HashMap<String, EngineeringUnit> units = new HashMap<String, EngineeringUnit>();

	/** The abbreviation. */
	public String abbr;
	private String name = null;
	private String family = null;
	private String measures = null;

	private EngineeringUnit(String abbr)
	{
		this.abbr = abbr;
	}

	/**
	 * @param abbr the abbreviation
	 * @return the shared unit object for the abbreviation, created if unknown
	 */
	public static synchronized EngineeringUnit getEngineeringUnit(String abbr)
	{
		String key = abbr == null ? "" : abbr.toLowerCase();
		EngineeringUnit eu = units.get(key);
		if (eu == null)
		{
			eu = new EngineeringUnit(abbr);
			units.put(key, eu);
		}
		return eu;
	}

	/** @return the abbreviation */
	public String getAbbr() { return abbr; }

	/** @return the full name */
	public String getName() { return name; }

	/** @param name the full name */
	public void setName(String name) { this.name = name; }

	/** @return the family (e.g. "English", "Metric") */
	public String getFamily() { return family; }

	/** @param family the family */
	public void setFamily(String family) { this.family = family; }

	/** @return what the unit measures (e.g. "Length") */
	public String getMeasures() { return measures; }

	/** @param measures what the unit measures */
	public void setMeasures(String measures) { this.measures = measures; }
}
