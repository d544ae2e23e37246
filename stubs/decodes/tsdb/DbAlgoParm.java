// Stand-in for decodes.tsdb.DbAlgoParm: a role and parameter type of an algorithm.
package decodes.tsdb;

/** A parameter of an algorithm: role name and type ("i" input, "o" output, ...). */
public class DbAlgoParm
{
	private String roleName;
	private String parmType;

	/**
	 * @param roleName the role name
	 * @param parmType the parameter type
	 */
	public DbAlgoParm(String roleName, String parmType)
	{
		this.roleName = roleName;
		this.parmType = parmType;
	}

	/** @return the role name */
	public String getRoleName() { return roleName; }

	/** @return the parameter type */
	public String getParmType() { return parmType; }
}
