// Stand-in for ilex.cmdline.StringToken: command-line token with a text value.
package ilex.cmdline;

/** A token with a text value. */
public class StringToken extends Token
{
	/** See Token. */
	public StringToken(String name, String description, String envVar, int options,
		String defaultValue)
	{
		super(name, description, envVar, options, defaultValue);
	}

	/** @return the first value given, else the default. */
	public String getValue()
	{
		return textValue(0);
	}

	/** @return the i-th value given, else the default. */
	public String getValue(int i)
	{
		return textValue(i);
	}
}
