/*
 * Points DCSTOOL_HOME at a fresh TempHome and captures System.out while DcsToolConfigTest.main
 * runs. The printed settings must keep $DCSTOOL_HOME literally, while the getters expand it,
 * unless they are passed false.
 */
package com.pelrifen.dcstool;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

/** DcsToolConfigTest main: prints $DCSTOOL_HOME/dcstool.conf; getters expand $DCSTOOL_HOME. */
public class DcsToolConfigMainTest
{
	@Test
	public void mainPrintsConfigOfHome()
		throws Exception
	{
		File home = TempHome.make();
		PrintStream old = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Autoflush keeps the captured text complete. The finally block restores System.out even
		// when main throws.
		System.setOut(new PrintStream(bos, true));
		try { DcsToolConfigTest.main(new String[0]); }
		finally { System.setOut(old); }
		String out = bos.toString();
		assertTrue(out, out.contains("RetProcDir=$DCSTOOL_HOME/procs"));
		DcsToolConfig dtc = DcsToolConfig.instance();
		assertEquals(home.getPath(), dtc.getDcsToolHome());
		assertEquals(home.getPath() + "/procs", dtc.getRetProcDir());
		// Passing false returns the stored value without expanding $DCSTOOL_HOME.
		assertEquals("$DCSTOOL_HOME/procs", dtc.getRetProcDir(false));
		assertEquals(home.getPath() + "/decodes.properties", dtc.getDecodesPropFile());
		assertTrue(dtc.getUseEditDb());
	}
}
