// Stand-in for ilex.cmdline.Token: base of the command-line tokens (switch "-x" or positional when the name is empty).
package ilex.cmdline;

import java.util.ArrayList;

/**
 * One command-line token. A token with a name is a switch (-name); one with
 * an empty name is positional. Option bits: 4 = may repeat, 16 = switch.
 */
public abstract class Token
{
	/** Option bit: the token may be given more than once. */
	public static final int OPT_MULTIPLE = 4;

	private String name;
	private String description;
	private String envVar;
	private int options;
	/** Default value as text. */
	protected String defaultValue;
	/** Values given on the command line, as text. */
	protected ArrayList<String> values = new ArrayList<String>();

	/**
	 * @param name switch letter(s), or "" for a positional token
	 * @param description text for the usage message
	 * @param envVar unused
	 * @param options option bits
	 * @param defaultValue default value as text
	 */
	protected Token(String name, String description, String envVar, int options,
		String defaultValue)
	{
		this.name = name;
		this.description = description;
		this.envVar = envVar;
		this.options = options;
		this.defaultValue = defaultValue;
	}

	/** @return the switch name ("" for positional). */
	public String getName()
	{
		return name;
	}

	/** @return true if this switch takes a value after it. */
	public boolean takesValue()
	{
		return true;
	}

	/** @return true if the token may be given more than once. */
	public boolean isMultiple()
	{
		return (options & OPT_MULTIPLE) != 0;
	}

	/** Records one value given on the command line. */
	public void addValue(String v)
	{
		if (!isMultiple())
			values.clear();
		values.add(v);
	}

	/** Sets the default value (as text). */
	public void setDefaultValue(String v)
	{
		defaultValue = v;
	}

	/** @return how many values were given. */
	public int NumberOfValues()
	{
		return values.size();
	}

	/** @return the i-th value given, else the default, as text. */
	protected String textValue(int i)
	{
		return i < values.size() ? values.get(i) : defaultValue;
	}

	/** @return one usage line. */
	public String usage()
	{
		return (name.length() > 0 ? "-" + name + (takesValue() ? " <value>" : "")
			: "<" + description + ">") + "  " + description;
	}
}
