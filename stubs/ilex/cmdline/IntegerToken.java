// Stand-in for ilex.cmdline.IntegerToken: command-line token with an integer value.
package ilex.cmdline;

/** A token with an integer value. */
public class IntegerToken extends Token
{
	/** See Token. */
	public IntegerToken(String name, String description, String envVar, int options,
		int defaultValue)
	{
		super(name, description, envVar, options, "" + defaultValue);
	}

	@Override
	public void addValue(String v)
	{
		Integer.parseInt(v.trim());
		super.addValue(v.trim());
	}

	/** @return the first value given, else the default. */
	public int getValue()
	{
		return getValue(0);
	}

	/** @return the i-th value given, else the default. */
	public int getValue(int i)
	{
		return Integer.parseInt(textValue(i).trim());
	}
}
