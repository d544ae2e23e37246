package com.pelrifen.li;

import java.util.Date;

/**
 * Licence key check. The maker's key algorithm is not part of this build, so
 * every key is refused as not valid.
 */
public class ck
{
	/** Expiry time of the last checked key; always null, since no key is accepted. */
	public static Date exptime = null;

	/**
	 * Checks a 12-character activation key.
	 * @param key the key
	 * @return -2 (key not valid): every key is refused
	 */
	public static int ck(String key)
	{
		// Fixed result: the key is never inspected, so null or any length also gives -2.
		return -2;
	}
}
