/*
 * Checks that the run list keeps only saved changes: a removal followed by refresh is lost, while
 * a saved removal lasts. The singleton is cleared through reflection so that each instance reads
 * the runlist of the temporary home.
 */
package com.pelrifen.dcstool.exec;

import static org.junit.Assert.*;

import com.pelrifen.dcstool.TempHome;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Test;

/** RunList: names added/removed and saved to $DCSTOOL_HOME/runlist are read back. */
public class RunListTest
{
	@Test
	public void addedAndRemovedNamesAreReadBack()
		throws Exception
	{
		File home = TempHome.make();
		Field f = RunList.class.getDeclaredField("_instance");
		f.setAccessible(true);
		f.set(null, null);

		RunList rl = RunList.instance();
		rl.add("goes");
		rl.add("goes2");
		rl.save();
		assertTrue(new File(home, "runlist").exists());
		rl.remove("goes");
		rl.refresh();
		// The removal was never saved, so refresh reloads goes from the file.
		assertTrue(rl.isRunning("goes"));

		rl.remove("goes");
		rl.save();
		f.set(null, null);
		PrintStream old = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bos, true));
		try { RunList.main(new String[0]); }
		finally { System.setOut(old); }
		// main prints the saved names, and after the saved removal only goes2 is left.
		assertEquals("goes2", bos.toString().trim());
		assertFalse(RunList.instance().isRunning("goes"));
	}
}
