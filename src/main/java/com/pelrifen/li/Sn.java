package com.pelrifen.li;

/**
 * Licence state of this installation. The maker's key check is not part of
 * this build, so no product is ever licensed here: the serial number stays
 * negative and both products report that they are not licensed.
 */
public class Sn
{
	/** Serial number of the checked key; negative while no valid key was found. */
	public static int mysn = -1;

	/** @return false: the toolkit is not licensed in this build. */
	public static boolean dcstoolOK()
	{
		// Constant false, so any feature gated on this check stays off whatever mysn holds.
		return false;
	}

	/** @return false: the time-series database tools are not licensed in this build. */
	public static boolean tsdbOK()
	{
		return false;
	}
}
