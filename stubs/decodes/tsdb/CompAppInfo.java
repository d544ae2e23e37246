// Stand-in for decodes.tsdb.CompAppInfo: a loading application (id and name).
package decodes.tsdb;

/** A loading application of the database. */
public class CompAppInfo
{
	private int appId;
	private String appName;

	/**
	 * @param appId the loading application id
	 * @param appName its name
	 */
	public CompAppInfo(int appId, String appName)
	{
		this.appId = appId;
		this.appName = appName;
	}

	/** @return the application name */
	public String getAppName() { return appName; }
}
