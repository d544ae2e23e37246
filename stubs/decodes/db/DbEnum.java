// Stand-in for decodes.db.DbEnum: a named DECODES enum and its values.
package decodes.db;

import java.util.ArrayList;

/** A named enumeration and its values. */
public class DbEnum
{
	private String name;
	private int id = -1;
	private String defaultValue = null;
	private ArrayList<EnumValue> values = new ArrayList<EnumValue>();

	/** @param name the enum name */
	public DbEnum(String name)
	{
		this.name = name;
	}

	/** @return the enum name */
	public String getName() { return name; }

	/** @param id the id */
	public void setId(int id) { this.id = id; }

	/** @param v the default value */
	public void setDefault(String v) { defaultValue = v; }

	/** @return the default value */
	public String getDefault() { return defaultValue; }

	/**
	 * @param value the value
	 * @param desc the description
	 * @param execClass the exec class name
	 * @param editClass the edit class name
	 * @return the new value
	 * @throws ValueAlreadyDefinedException if the enum holds the value already
	 */
	public EnumValue addValue(String value, String desc, String execClass, String editClass)
		throws ValueAlreadyDefinedException
	{
		if (findEnumValue(value) != null)
			throw new ValueAlreadyDefinedException("Enum " + name + " already has value '" + value + "'");
		EnumValue ev = new EnumValue(value, desc, execClass, editClass);
		ev.sortNumber = values.size() + 1;
		values.add(ev);
		return ev;
	}

	/**
	 * @param value the value (case ignored)
	 * @return the enum value, or null
	 */
	public EnumValue findEnumValue(String value)
	{
		for(EnumValue ev : values)
			if (ev.value.equalsIgnoreCase(value))
				return ev;
		return null;
	}

	/** @return the values in sort order */
	public ArrayList<EnumValue> values()
	{
		values.sort((a, b) -> a.sortNumber - b.sortNumber);
		return values;
	}
}
