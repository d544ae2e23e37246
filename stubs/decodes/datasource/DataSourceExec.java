// Stand-in for decodes.datasource.DataSourceExec: the running form of a data source record.
package decodes.datasource;

import java.util.Properties;

import decodes.db.DataSource;

import lrgs.common.SearchCriteria;

/**
 * Delivers the messages of one retrieval.
 */
public abstract class DataSourceExec
{
	/**
	 * Opens the source and starts the retrieval.
	 * @param props routing spec properties
	 * @param since since-time expression (null: from the criteria)
	 * @param until until-time expression (null: from the criteria)
	 * @param crit search criteria (may be null)
	 */
	public abstract void init(Properties props, String since, String until, SearchCriteria crit)
		throws DataSourceException;

	/** @return the next message, or null when the retrieval is complete */
	public abstract RawMessage getRawMessage()
		throws DataSourceException;

	/** @return name of the source in use, or "none" */
	public abstract String getActiveSource();

	/** Stops a retrieval, also from another thread. */
	public abstract void abortGetRawMessage();

	/** Releases the source. */
	public abstract void close();

	/**
	 * @param ds the data source record
	 * @return the exec for its type ("hotbackupgroup" or an LRGS source)
	 */
	public static DataSourceExec makeExec(DataSource ds)
	{
		// Any type but hotbackupgroup becomes LRGS in this stub; DECODES also has file and
		// directory sources.
		if ("hotbackupgroup".equalsIgnoreCase(ds.dataSourceType))
			return new HotBackupGroup(ds);
		return new LrgsDataSource(ds);
	}
}
