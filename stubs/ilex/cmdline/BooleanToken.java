// Stand-in for ilex.cmdline.BooleanToken: command-line flag without a value.
package ilex.cmdline;

/** A flag: true once given on the command line. */
public class BooleanToken extends Token
{
	/** See Token. */
	public BooleanToken(String name, String description, String envVar, int options,
		boolean defaultValue)
	{
		super(name, description, envVar, options, "" + defaultValue);
	}

	@Override
	public boolean takesValue()
	{
		return false;
	}

	/** @return true if the flag was given, else the default. */
	public boolean getValue()
	{
		return values.size() > 0 || Boolean.parseBoolean(defaultValue);
	}
}
