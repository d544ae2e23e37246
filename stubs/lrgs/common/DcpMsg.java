// Stand-in for lrgs.common.DcpMsg: one GOES DCP message, a 37-byte header followed by the data.
package lrgs.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A DCP message: the 37-byte header (address 0-7, time yyDDDHHmmss 8-18, failure code 19,
 * signal strength 20-21, frequency offset 22-23, modulation index 24, data quality 25,
 * channel 26-28, spacecraft 29, uplink carrier 30-31, message length 32-36) followed by the
 * message data.
 */
public class DcpMsg
{
	/** Length of the header in bytes. */
	public static final int HEADER_LEN = 37;

	private byte[] data;

	/**
	 * @param data the whole message, header included
	 */
	public DcpMsg(byte[] data)
	{
		this.data = data;
	}

	/** @return the whole message, header included. */
	public byte[] getData()
	{
		return data;
	}

	/**
	 * @param start offset of the field
	 * @param len length of the field
	 * @return a copy of the bytes of the field
	 */
	public byte[] getField(int start, int len)
	{
		byte[] ret = new byte[len];
		System.arraycopy(data, start, ret, 0, len);
		return ret;
	}

	/** @return the DCP address from the header. */
	public String getDcpAddress()
	{
		return new String(data, 0, 8).trim();
	}

	/**
	 * @return the transmit time from the header (UTC), or null if it cannot be parsed.
	 */
	public Date getXmitTime()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyDDDHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		try { return sdf.parse(new String(data, 8, 11)); }
		catch(ParseException ex) { return null; }
	}
}
