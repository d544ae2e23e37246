// Stand-in for decodes.datasource.HotBackupGroup: tries the group's member data sources in order.
package decodes.datasource;

import java.util.Properties;

import decodes.db.DataSource;

import ilex.util.Logger;

import lrgs.common.SearchCriteria;

/**
 * A hot-backup group: the retrieval uses the first member (by sequence number) that can be
 * opened; a member that fails to open is skipped.
 */
public class HotBackupGroup extends DataSourceExec
{
	private DataSource group;
	private DataSourceExec active = null;

	/** @param group the group record */
	public HotBackupGroup(DataSource group)
	{
		this.group = group;
	}

	@Override
	public void init(Properties props, String since, String until, SearchCriteria crit)
		throws DataSourceException
	{
		for(DataSource member : group.getGroupMembers())
		{
			if (member == null)
			{
				Logger.instance().warning("HotBackupGroup " + group.name
					+ ": member not defined in the database -- skipped");
				continue;
			}
			DataSourceExec dse = makeExec(member);
			try
			{
				dse.init(props, since, until, crit);
				active = dse;
				return;
			}
			catch(DataSourceException ex)
			{
				Logger.instance().warning("HotBackupGroup " + group.name + ": " + ex.getMessage());
			}
		}
		throw new DataSourceException("No data source of group '" + group.name
			+ "' could be opened");
	}

	@Override
	public RawMessage getRawMessage()
		throws DataSourceException
	{
		return active == null ? null : active.getRawMessage();
	}

	@Override
	public String getActiveSource()
	{
		return active == null ? "none" : active.getActiveSource();
	}

	@Override
	public void abortGetRawMessage()
	{
		if (active != null)
			active.abortGetRawMessage();
	}

	@Override
	public void close()
	{
		if (active != null)
			active.close();
	}
}
