// Stand-in for ilex.var.NamedVariable: a timed variable with a name.
package ilex.var;

/** A variable with a name. */
public class NamedVariable extends TimedVariable
{
	private String name;

	/**
	 * @param name the name
	 * @param value the initial value
	 */
	public NamedVariable(String name, int value)
	{
		super(value);
		this.name = name;
	}

	/** @return the name. */
	public String getName()
	{
		return name;
	}
}
