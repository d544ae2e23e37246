package com.pelrifen.dcstool.exec;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.li.Sn;
import com.pelrifen.li.ck;

import java.io.File;
import java.io.FileReader;
import java.util.Date;

/**
 * Checks the toolkit license key stored in the procs/license file
 * under the toolkit home directory.
 */
public class DtkL
{
	/** The license key read from the license file. */
	public static String ks;

	/**
	 * Make the file name of the license key.
	 * @return the file name of the license key.
	 */
	public static String mkfn()
	{
		String fn = DcsToolConfig.instance().getDcsToolHome() + File.separator
			+ "procs" + File.separator + "license";
		return fn;
	}

	/** Check the license key.
	 * @return the result of the key check, or -3 if the key file cannot be read. */
	public static int check()
	{
		// If already checked, return the cached result.
		if (Sn.mysn >= 0)
			return Sn.mysn;

		File f = new File(mkfn());
		try
		{
			if (!f.exists())
				return -3;
			FileReader fr = new FileReader(f);
			// The key must be exactly 12 characters read in one call; a shorter file gives -3 and
			// ks is left unchanged.
			char k[] = new char[12];
			int n = fr.read(k);
			if (n != 12)
				return -3;
			ks = new String(k);
			// The reader is never closed on any path through this method.
			return ck.ck(ks);
		}
		catch(Exception ex) { return -3; }
	}
	
	public static void forceNextCheck()
	{
		Sn.mysn = -1;
	}

	/** @return the expiration date of the license key. */
	public static Date getExpiration()
	{
		return ck.exptime;
	}
}
