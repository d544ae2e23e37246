/*
 * Checks the licence reader in a fresh temporary home: with no key file the check gives -3, and
 * once a 12-character key is written to procs/license it gives -2, keeps the key text, has no
 * expiration and leaves both Sn flags false.
 */
package com.pelrifen.dcstool.exec;

import static org.junit.Assert.*;

import com.pelrifen.dcstool.TempHome;
import com.pelrifen.li.Sn;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/** Licence check: -3 without a key file, -2 (refused) for any 12-character key. */
public class DtkLTest
{
	@Test
	public void noKeyFileThenAnyKeyIsRefused()
		throws Exception
	{
		File home = TempHome.make();
		DtkL.forceNextCheck();
		assertEquals(-3, DtkL.check());

		// FileWriter needs the procs folder to exist already, so this write relies on
		// TempHome.make having created it.
		FileWriter fw = new FileWriter(new File(home, "procs/license"));
		fw.write("ABCDEFGHIJKL");
		fw.close();
		assertEquals(-2, DtkL.check());
		assertEquals("ABCDEFGHIJKL", DtkL.ks);
		assertNull(DtkL.getExpiration());
		assertFalse(Sn.dcstoolOK() || Sn.tsdbOK());
	}
}
