// Stand-in for decodes.datasource.LrgsDataSource: retrieves messages from an LRGS server (the LrgsServer stand-in).
package decodes.datasource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import decodes.db.DataSource;
import decodes.db.Database;
import decodes.db.NetworkList;

import ilex.util.Logger;
import ilex.util.PropertiesUtil;

import lrgs.common.DcpMsg;
import lrgs.common.SearchCriteria;
import lrgs.ddsserver.LrgsClient;

/**
 * An LRGS data source. The record's argument holds "host=..., port=..., username=...";
 * the routing spec's "username" and "lrgs.timeout" (seconds) properties apply too.
 * Network lists of the criteria are resolved in the DECODES database (with or without a ".nl"
 * suffix); criteria that name lists which give no address select nothing.
 */
public class LrgsDataSource extends DataSourceExec
{
	private DataSource dbds;
	private LrgsClient client;
	private boolean aborted = false;

	/** @param dbds the data source record */
	public LrgsDataSource(DataSource dbds)
	{
		this.dbds = dbds;
	}

	@Override
	public void init(Properties props, String since, String until, SearchCriteria crit)
		throws DataSourceException
	{
		Properties args = dbds.getArguments();
		String host = PropertiesUtil.getIgnoreCase(args, "host");
		if (host == null)
			host = "localhost";
		int port = 16003;
		String s = PropertiesUtil.getIgnoreCase(args, "port");
		int timeout = 60;
		try
		{
			if (s != null)
				port = Integer.parseInt(s.trim());
			s = PropertiesUtil.getIgnoreCase(props, "lrgs.timeout");
			if (s != null && s.trim().length() > 0)
				timeout = Integer.parseInt(s.trim());
		}
		catch(NumberFormatException ex)
		{
			throw new DataSourceException(dbds.name + ": bad number: " + ex.getMessage());
		}
		String user = PropertiesUtil.getIgnoreCase(props, "username");
		if (user == null)
			user = PropertiesUtil.getIgnoreCase(args, "username");

		Date now = new Date();
		Date sinceT, untilT;
		try
		{
			sinceT = SearchCriteria.evalTime(since != null ? since
				: crit != null ? crit.LrgsSince : null, now);
			untilT = SearchCriteria.evalTime(until != null ? until
				: crit != null ? crit.LrgsUntil : null, now);
		}
		catch(IllegalArgumentException ex)
		{
			throw new DataSourceException(ex.getMessage());
		}

		ArrayList<String> addrs = new ArrayList<String>();
		boolean select = true;
		if (crit != null)
		{
			addrs.addAll(crit.DcpAddrs);
			for(String nm : crit.NetlistFiles)
			{
				NetworkList nl = Database.getDb().networkListList.getNetworkList(nm);
				if (nl == null && nm.endsWith(".nl"))
					nl = Database.getDb().networkListList.getNetworkList(
						nm.substring(0, nm.length() - 3));
				if (nl == null)
					Logger.instance().warning("LrgsDataSource: no network list '" + nm + "'");
				else
					addrs.addAll(nl.getTransportIds());
			}
			select = addrs.size() > 0 || crit.NetlistFiles.isEmpty();
		}

		try
		{
			Logger.instance().info("LrgsDataSource: connecting to " + dbds.name
				+ " (" + host + ":" + port + ")");
			client = new LrgsClient(host, port, timeout * 1000);
			if (select)
				client.request(user, sinceT, untilT, addrs);
		}
		catch(IOException ex)
		{
			close();
			throw new DataSourceException("Cannot connect to " + dbds.name + " ("
				+ host + ":" + port + "): " + ex);
		}
		if (!select)
		{
			close();
			client = null;
		}
	}

	@Override
	public RawMessage getRawMessage()
		throws DataSourceException
	{
		if (client == null)
			return null;
		try
		{
			DcpMsg msg = client.next();
			if (msg == null)
				return null;
			RawMessage rm = new RawMessage(msg.getData(), msg.getDcpAddress());
			rm.dataSourceName = dbds.name;
			return rm;
		}
		catch(IOException ex)
		{
			if (aborted)
				return null;
			throw new DataSourceException("Error reading from " + dbds.name + ": " + ex);
		}
	}

	@Override
	public String getActiveSource()
	{
		return dbds.name;
	}

	@Override
	public void abortGetRawMessage()
	{
		aborted = true;
		close();
	}

	@Override
	public void close()
	{
		if (client != null)
			client.close();
	}
}
