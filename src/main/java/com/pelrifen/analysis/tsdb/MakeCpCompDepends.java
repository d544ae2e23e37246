/*
 * Command-line utility whose only work is one call to makeCpCompDepends on the Tempest database;
 * it adds no options beyond those of the template.
 */
package com.pelrifen.analysis.tsdb;

import decodes.tsdb.TsdbAppTemplate;
import decodes.util.CmdLineArgs;

public class MakeCpCompDepends extends TempestTsdbAppTemplate
{
	public MakeCpCompDepends()
	{
		super(null);
	}

	@Override
	protected void addCustomArgs(CmdLineArgs cmdLineArgs)
	{
	}

	public static void main(String[] args)
		throws Exception
	{
		TsdbAppTemplate tp = new MakeCpCompDepends();

		tp.execute(args);
	}

	@Override
	protected void runApp()
		throws Exception
	{
		getTsdb().makeCpCompDepends();
	}

}
