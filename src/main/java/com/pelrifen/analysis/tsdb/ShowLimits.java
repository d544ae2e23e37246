/*
 * Command-line utility that takes one integer data id, reads its limits from the Tempest database,
 * copies them into a Properties object and writes that to standard output with a comment naming
 * the id.
 */
package com.pelrifen.analysis.tsdb;

import decodes.tsdb.TsdbAppTemplate;
import decodes.util.CmdLineArgs;

import ilex.cmdline.StringToken;
import ilex.util.PropertiesUtil;

import java.util.Properties;

public class ShowLimits extends TempestTsdbAppTemplate
{
	private StringToken outArg;

	public ShowLimits()
	{
		super(null);
	}

	@Override
	protected void addCustomArgs(CmdLineArgs cmdLineArgs)
	{
		outArg = new StringToken("", "data-id", "", 
			3, "");
		cmdLineArgs.addToken(outArg);
	}
	
	public static void main(String[] args)
		throws Exception
	{
		TsdbAppTemplate tp = new ShowLimits();

		tp.execute(args);
	}

	@Override
	protected void runApp()
		throws Exception
	{
		String outTS = outArg.getValue();
		// A blank or non-numeric argument makes parseInt throw NumberFormatException, ending the
		// run.
		int sdi = Integer.parseInt(outTS.trim());
		Limits limits = getTsdb().readLimits(sdi);
		Properties props = new Properties();
		PropertiesUtil.storeInProps(limits, props, null);
		props.store(System.out, "Properties for Data ID = " + sdi);
	}

}
