// Stand-in for decodes.db.DataType: a data type code under a standard, registered in the Database.
package decodes.db;

/** A data type: a code under a standard (e.g. SHEF-PE "HG"). */
public class DataType
{
	private int id = -1;
	private String standard;
	private String code;

	/**
	 * @param standard the standard
	 * @param code the code
	 */
	public DataType(String standard, String code)
	{
		this.standard = standard;
		this.code = code;
	}

	/**
	 * Returns the registered data type, or registers a new one with id -1 (stored by
	 * Database.dataTypeSet.write()).
	 * @param standard the standard
	 * @param code the code
	 * @return the data type
	 */
	public static DataType getDataType(String standard, String code)
	{
		DataTypeSet set = Database.getDb().dataTypeSet;
		DataType dt = set.get(standard, code);
		if (dt == null)
		{
			dt = new DataType(standard, code);
			set.add(dt);
		}
		return dt;
	}

	/** @return the id, -1 = not stored */
	public int getId() { return id; }

	/** @param id the id */
	public void setId(int id) { this.id = id; }

	/** @return the standard */
	public String getStandard() { return standard; }

	/** @return the code */
	public String getCode() { return code; }

	/** @return "standard:code" */
	@Override
	public String toString() { return standard + ":" + code; }
}
