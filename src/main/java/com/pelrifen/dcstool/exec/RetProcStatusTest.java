/*
 * Loads the status file named by the only argument and rewrites it in place when it is valid,
 * reporting which happened; any other argument count exits with status 1.
 */
package com.pelrifen.dcstool.exec;

import ilex.util.Logger;
import ilex.util.StderrLogger;

import java.io.File;
import java.io.IOException;

public class RetProcStatusTest
{
	public static void main(String args[]) throws IOException
	{
		if (args.length != 1)
		{
			System.err.println("Usage RetProcStatusTest <filename>");
			System.exit(1);
		}
		Logger.setLogger(new StderrLogger("RetProcStatusTest"));
		Logger.instance().setMinLogPriority(0);

		File f = new File(args[0]);
		// The file name, suffix included, is used as the process name.
		RetProcStatus rps = new RetProcStatus(f.getPath(), f.getName());
		rps.loadFromFile();

		if (rps.isValid())
		{
			System.out.println("Rewrote valid status.");
			rps.writeToFile();
		}
		else
			System.out.println("Invalid -- did not write.");
	}
}
