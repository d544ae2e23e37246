// Stand-in for decodes.tsdb.TsdbCompLock: a computation-process lock row.
package decodes.tsdb;

/** A lock held by a computation process (row of cp_comp_proc_lock). */
public class TsdbCompLock
{
	private int appId;
	private String host;

	/**
	 * @param appId the loading application id
	 * @param host the host running the process
	 */
	public TsdbCompLock(int appId, String host)
	{
		this.appId = appId;
		this.host = host;
	}

	/** @return the loading application id */
	public int getAppId() { return appId; }

	/** @return the host running the process */
	public String getHost() { return host; }
}
