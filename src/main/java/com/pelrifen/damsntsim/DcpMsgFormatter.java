package com.pelrifen.damsntsim;

import java.text.SimpleDateFormat;
import java.util.Date;

import lrgs.common.DcpMsg;

public class DcpMsgFormatter
{
	/**
	 * One SimpleDateFormat is shared by every call; SimpleDateFormat is not thread-safe, so
	 * concurrent format() calls on one formatter can corrupt each other.
	 */
	SimpleDateFormat sdf;

	public DcpMsgFormatter()
	{
		sdf = new SimpleDateFormat("yyDDDHHmmss");
	}
	
	/**
	 * Formats the passed message into a TOFMS string thingie.
	 * @param msg the message to format
	 * @return TOFMS formatted message as a byte array.
	 */
	public byte[] format(DcpMsg msg)
	{
		byte[] msgdata = msg.getData();
		// Output length is the data after the 37-byte header, plus 55 leading bytes, 31 trailing
		// bytes and 2 more. For 100 data bytes: 100 - 37 + 55 + 31 + 2 = 151.
		int len = msgdata.length - 37 + 55 + 31 + 2;
		byte[] r = new byte[len];
		
		r[0] = 'S';
		r[1] = 'M';
		r[2] = 13;
		r[3] = 10;
		byte []m = msg.getField(26,3);
		r[4] = m[0]; r[5] = m[1]; r[6] = m[2];
		r[7] = m[0]; r[8] = m[1]; r[9] = m[2];
		// A single byte is copied raw from data offset 29 into output offset 10.
		int freq = msgdata[29];
		r[10] = (byte)freq;
		r[11] = '0'; r[12] = '3'; r[13] = '0'; r[14] = '0';

		// Output offsets 15..25 take the 11-character time field at data offsets 8..18, the same
		// bytes parsed below.
		for(int i=0; i<11; i++)
			r[15+i] = msgdata[8+i];
		r[26] = msgdata[20];
		r[27] = msgdata[21];
		r[28] = msgdata[22];
		r[29] = msgdata[23];
		r[30] = msgdata[24];
		r[31] = msgdata[25];
		
		// offset 32, Modulation
		byte fc = msgdata[19];
		r[32] = '1';
		// The byte at data offset 19 selects output byte 33: '0' when it is 'G', '1' for anything
		// else.
		r[33] = fc == 'G' ? (byte)'0' : (byte)'1';

		for(int i=0; i<8; i++)
		{
			r[34+i] = msgdata[0+i]; // address
			r[42+i] = msgdata[0+i]; // uplink address?
		}
		
		// offset 50 -- five bytes from header offset 32
		for(int i=0; i<5; i++)
		{
			r[50+i] = msgdata[32+i];
		}
		
		// offset 55 -- user data block.
		for(int i=0; i < msgdata.length - 37; i++)
			r[55+i] = msgdata[37+i];
		int pos = 55 + msgdata.length - 37;
		
		r[pos++] = 13;
		r[pos++] = 10;
		
		// Two time fields: The start of message -1 second and the end of msg = start + 4seconds
		Date d = null;
		// If parsing fails the current time is used instead.
		try { d = sdf.parse(new String(msgdata, 8, 11)); }
		catch(Exception ex) { d = new Date(); }
		// The first time field is one second before the message time, the second four seconds
		// after, both in yyDDDHHmmss form.
		Date cs = new Date(d.getTime() - 1000L);
		String s = sdf.format(cs);
		byte []sb = s.getBytes();
		for(int i=0; i<sb.length; i++)
			r[pos++] = sb[i];
		r[pos++] = (byte)'2';
		r[pos++] = (byte)'5';
		r[pos++] = (byte)'5';
		r[pos++] = (byte)' ';
		Date ce = new Date(d.getTime() + 4000L);
		s = sdf.format(ce);
		sb = s.getBytes();
		for(int i=0; i<sb.length; i++)
			r[pos++] = sb[i];
		r[pos++] = '1';
		r[pos++] = '0';
		r[pos++] = '1';
		
		r[pos++] = 13;
		r[pos++] = 10;

		return r;
	}
}
