// Stand-in for decodes.datasource.RawMessage: one message as retrieved, with its platform.
package decodes.datasource;

import decodes.db.Database;
import decodes.db.Platform;

/**
 * A retrieved message. The platform is found in the database by the transport id (DCP address).
 */
public class RawMessage
{
	/** Name of the data source the message came from. */
	public String dataSourceName;
	private byte[] data;
	private String transportId;
	private Platform platform;

	/**
	 * @param data the whole message
	 * @param transportId the transport id (DCP address)
	 */
	public RawMessage(byte[] data, String transportId)
	{
		this.data = data;
		this.transportId = transportId;
	}

	/** @return the whole message */
	public byte[] getData() { return data; }

	/** @return the transport id (DCP address) */
	public String getTransportId() { return transportId; }

	/** @param p the platform of this message */
	public void setPlatform(Platform p) { platform = p; }

	/**
	 * @return the platform, looked up by transport id if not set
	 * @throws UnknownPlatformException if no platform has this transport id
	 */
	public Platform getPlatform()
		throws UnknownPlatformException
	{
		if (platform == null)
			platform = Database.getDb().platformList.getByTransportId(transportId);
		if (platform == null)
			throw new UnknownPlatformException("No platform for transport id '"
				+ transportId + "'");
		return platform;
	}
}
