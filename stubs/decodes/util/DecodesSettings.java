// Stand-in for decodes.util.DecodesSettings: the settings of decodes.properties as public fields.
package decodes.util;

import ilex.util.PropertiesUtil;

import java.util.Properties;

/**
 * The DECODES settings (file decodes.properties). Each public field is the property of the same
 * name (case ignored).
 */
public class DecodesSettings
{
	private static DecodesSettings _instance = null;

	/** Code of an SQL editable database. */
	public static final int DB_SQL = 2;
	/** Code of an XML editable database. */
	public static final int DB_XML = 1;

	/** Language of the labels ("en"). */
	public String language = "en";
	/** Preferred data type standard. */
	public String dataTypeStdPreference = "SHEF-PE";
	/** Preferred site name type. */
	public String siteNameTypePreference = "local";
	/** Type of the editable database: "sql" or "xml". */
	public String editDatabaseType = "sql";
	/** Code of editDatabaseType: DB_SQL or DB_XML. */
	public int editDatabaseTypeCode = DB_SQL;
	/** Location (JDBC URL or directory) of the editable database. */
	public String editDatabaseLocation = "jdbc:postgresql://localhost:5432/tsdb";
	/** Token of the voice-call service. */
	public String voxeoTokenId = "";
	/** URL of the voice-call service. */
	public String voxeoUrl = "";
	/** Caller id for voice calls. */
	public String callerId = "";

	/** @return the single instance */
	public static synchronized DecodesSettings instance()
	{
		if (_instance == null)
			_instance = new DecodesSettings();
		return _instance;
	}

	/**
	 * Sets the fields from the properties of the same names.
	 * @param props the properties
	 */
	public void loadFromProperties(Properties props)
	{
		PropertiesUtil.loadFromProps(this, props);
		editDatabaseTypeCode = "sql".equalsIgnoreCase(editDatabaseType.trim()) ? DB_SQL : DB_XML;
	}

	/**
	 * Stores the fields in properties of the same names.
	 * @param props the properties
	 */
	public void saveToProps(Properties props)
	{
		PropertiesUtil.storeInProps(this, props, null);
		props.remove("editDatabaseTypeCode");
	}
}
