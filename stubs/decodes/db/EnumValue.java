// Stand-in for decodes.db.EnumValue: one value of a DECODES enum, with its exec class.
package decodes.db;

/** One value of an enum, with an optional class that implements it. */
public class EnumValue
{
	/** The value. */
	public String value;
	/** The description. */
	public String description;
	/** Name of the class that implements the value. */
	public String execClassName;
	/** Name of the class that edits the value. */
	public String editClassName;
	/** The loaded exec class (set by getExecClass). */
	public Class<?> execClass = null;
	/** Sort position. */
	public int sortNumber = 0;

	/**
	 * @param value the value
	 * @param description the description
	 * @param execClassName the exec class name
	 * @param editClassName the edit class name
	 */
	public EnumValue(String value, String description, String execClassName, String editClassName)
	{
		this.value = value;
		this.description = description;
		this.execClassName = execClassName;
		this.editClassName = editClassName;
	}

	/** @return the value */
	public String getValue() { return value; }

	/** @return the description */
	public String getDescription() { return description; }

	/**
	 * @return the exec class, loaded on first use
	 * @throws ClassNotFoundException if it cannot be loaded
	 */
	public Class<?> getExecClass()
		throws ClassNotFoundException
	{
		if (execClass == null)
		{
			if (execClassName == null)
				throw new ClassNotFoundException("No exec class for enum value '" + value + "'");
			execClass = Class.forName(execClassName);
		}
		return execClass;
	}

	/** @return the value */
	@Override
	public String toString() { return value; }
}
