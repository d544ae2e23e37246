/*
 * Tests reading and writing of retrieval process settings files. The write helper puts the given
 * text into goes.proc in a new temporary directory. One test runs main on such a file and compares
 * it with the copy main writes beside it. The other test reads unknown codes and checks the
 * warnings and the defaults that result.
 */
package com.pelrifen.dcstool.exec;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

/** RetProcConfig: main copies a .proc file; fields, delimiters and props.* round trip. */
public class RetProcConfigTest
{
	private File write(String text)
		throws Exception
	{
		File f = new File(Files.createTempDirectory("proc").toFile(), "goes.proc");
		FileWriter fw = new FileWriter(f);
		fw.write(text);
		fw.close();
		return f;
	}

	@Test
	public void mainWritesCopyEqualInMeaning()
		throws Exception
	{
		// Java and then properties escaping each halve the backslashes, which leaves the text \r\n
		// in delimBefore; the config then turns that text into a carriage return and line feed.
		File f = write("primaryDataSource=lrgs1\nbackup1DataSource=lrgs2\n"
			+ "whenToRunCode=H\nwhenRunInterval=2\nstartSecondOfDay=600\n"
			+ "runDecodes=true\nwhereToPutCode=P\npipeCommand=cat\n"
			+ "delimBefore=\\\\r\\\\n\nignoreSensorLimits=true\n"
			+ "props.sitenametype=nwshb5\nprops.usecomp=false\n");
		RetProcConfig.main(new String[] { f.getPath() });
		RetProcConfig a = new RetProcConfig();
		a.read(f);
		RetProcConfig b = new RetProcConfig();
		b.read(new File(f.getPath() + ".copy"));
		assertEquals(a, b);
		assertEquals('H', b.whenToRunCode);
		assertEquals(600, b.startSecondOfDay);
		assertTrue(b.runDecodes && b.ignoreSensorLimits);
		assertEquals("cat", b.pipeCommand);
		assertEquals("\r\n", b.delimBefore);
		assertEquals("nwshb5", b.otherProps.getProperty("props.sitenametype"));
		// Only the two props.* keys end up in otherProps; the named fields are kept out of it.
		assertEquals(2, b.otherProps.size());
		assertFalse(b.hasReadWarnings());
	}

	@Test
	public void badCodesAndMissingSourceGiveWarningsAndDefaults()
		throws Exception
	{
		RetProcConfig c = new RetProcConfig();
		c.read(write("whenToRunCode=X\nwhereToPutCode=Q\n"));
		// The text has two unknown codes and no data source at all, and that gives three warnings.
		assertEquals(3, c.getReadWarnings().size());
		assertEquals(RetProcConfig.RunInteractive, c.whenToRunCode);
		assertEquals(RetProcConfig.OutputFilePerRun, c.whereToPutCode);
		assertEquals("$DCSTOOL_HOME/data", c.outputDirectory);
	}
}
