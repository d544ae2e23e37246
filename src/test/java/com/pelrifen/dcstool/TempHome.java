package com.pelrifen.dcstool;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Test helper: a fresh DCSTOOL_HOME made from the shipped sample dcstool.conf,
 * with an empty procs folder, made current for DcsToolConfig.
 */
public class TempHome
{
	/** @return the new home folder (already set as DCSTOOL_HOME and loaded). */
	public static File make()
		throws IOException
	{
		File home = Files.createTempDirectory("dcstoolhome").toFile();
		// Read relative to the working folder, which must hold sample-home. The copy target is new
		// because the folder is new.
		Files.copy(Paths.get("sample-home", "dcstool.conf"),
			new File(home, "dcstool.conf").toPath());
		new File(home, "procs").mkdir();
		// Must be set before load, which reads the home from this property.
		System.setProperty("DCSTOOL_HOME", home.getPath());
		DcsToolConfig.instance().load();
		return home;
	}
}
