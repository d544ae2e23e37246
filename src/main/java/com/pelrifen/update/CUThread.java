package com.pelrifen.update;

import com.pelrifen.dcstool.update.DcsToolUpdateChecker;

import ilex.util.Logger;

import java.io.FileWriter;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.util.StringTokenizer;

/**
Background check started by UpdateCheck: reads the latest revision from
the update web site and records it in UpdateCheck.clFile, where the next
check4Updates reads it. Failures are only logged; the thread never blocks
its caller or ends the program.
*/
public class CUThread extends Thread
{
	private String curVers;

	/**
	 * @param dds the DECODES install directory (UpdateCheck has already placed the cl file).
	 * @param curVers the version of the running program.
	 */
	public CUThread(String dds, String curVers)
	{
		super("CUThread");
		this.curVers = curVers;
	}

	/** Reads the latest revision and writes it to the cl file. */
	@Override
	public void run()
	{
		try
		{
			URLConnection con = new URL(DcsToolUpdateChecker.latestRevUrl).openConnection();
			// Both timeouts are 20 s, so a stalled server cannot leave the thread waiting forever.
			con.setConnectTimeout(20000);
			con.setReadTimeout(20000);
			byte buf[] = new byte[256];
			int len;
			try (InputStream is = con.getInputStream())
			{
				// One read of at most 256 bytes. On an empty reply len is -1, the new String below
				// throws, and the catch logs it.
				len = is.read(buf);
			}
			// Only the revision itself is kept.
			String rev = new StringTokenizer(new String(buf, 0, len)).nextToken();
			try (FileWriter fw = new FileWriter(UpdateCheck.clFile))
			{
				fw.write(rev + "\n");
			}
			// Set only after the file is written, so a failed write leaves latestRev unchanged.
			UpdateCheck.latestRev = rev;
			if (!rev.equals(curVers))
				Logger.instance().info("Latest available revision is " + rev
					+ ", running " + curVers);
		}
		catch(Exception ex)
		{
			// Catches everything, so a network or file failure only logs a warning and the thread
			// ends.
			Logger.instance().warning("Cannot check for updates: " + ex);
		}
	}
}
