/*
 * Command-line dump of one or more time series named by integer data ids. Each id becomes an empty
 * CTimeSeries, which is filled from the database between the since and until times. Each series is
 * then printed with its site names, data types, value count and every sample with its flags in
 * hexadecimal.
 */
package com.pelrifen.analysis.tsdb;

import decodes.db.DataType;
import decodes.db.SiteName;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.SiteDatatype;
import decodes.tsdb.TsdbAppTemplate;
import decodes.util.CmdLineArgs;

import ilex.cmdline.StringToken;
import ilex.util.IDateFormat;
import ilex.var.TimedVariable;

import java.util.Date;

public class ShowTimeSeries extends TsdbAppTemplate
{
	private StringToken sinceArg;
	private StringToken untilArg;
	private StringToken outArg;
	

	public ShowTimeSeries()
	{
		super(null);
	}

	@Override
	protected void addCustomArgs(CmdLineArgs cmdLineArgs)
	{
		sinceArg = new StringToken("S", "Since Time", "", 16, "");
		cmdLineArgs.addToken(sinceArg);
		untilArg = new StringToken("U", "Until Time", "", 16, "");
		cmdLineArgs.addToken(untilArg);
		outArg = new StringToken("", "data-id", "", 	
			7, "");
		cmdLineArgs.addToken(outArg);
	}
	

	public static void main(String[] args)
		throws Exception
	{
		TsdbAppTemplate tp = new ShowTimeSeries();

		tp.execute(args);
	}

	@Override
	protected void runApp()
		throws Exception
	{
		CTimeSeries[] tsa = new CTimeSeries[outArg.NumberOfValues()];
		for(int i=0; i<tsa.length; i++)
		{
			String outTS = outArg.getValue(i);
			tsa[i] = makeTimeSeries(outTS);
		}

		// A blank since time defaults to 48 hours before now (172,800,000 ms), and a blank until
		// time defaults to now. Non-blank values are parsed with IDateFormat.
		String s = sinceArg.getValue().trim();
		Date since;
		if (s.length() > 0)
			since = IDateFormat.parse(s);
		else
			since = new Date(System.currentTimeMillis() - 24L*3600*1000*2);

		s = untilArg.getValue().trim();
		Date until;
		if (s.length() > 0)
			until = IDateFormat.parse(s);
		else 
			until = new Date();

		for(CTimeSeries ts : tsa)
		{
			int n = theDb.fillTimeSeries(ts, since, until);
			
			SiteDatatype sd = new SiteDatatype(
				ts.getSDI());
			// The site names and data types printed below come from this SiteDatatype after
			// expandSDI.
			theDb.expandSDI(sd);
			
			for (SiteName sn: sd.getSiteNames())
			{
				System.out.println("Site Name: " + sn);
			}
			
			for (DataType dt: sd.getDataTypes())
			{
				System.out.println("Data Type: " + dt);
			}
			
	
			System.out.println("Number of values: " + n);
	
			for(int i=0; i<ts.size(); i++)
			{
				TimedVariable tv = ts.sampleAt(i);
				// Each line shows the index, the sample's text and its flag bits; for example,
				// flags of 33 print as 0x21.
				System.out.println("" + i + ": " + tv.toString() + " 0x" + Integer.toHexString(tv.getFlags()));
			}
		}
	}
	
	private static CTimeSeries makeTimeSeries(String x)
		throws Exception
	{

		int sdi=Integer.parseInt(x.trim());

		return new CTimeSeries(sdi,"","");
	}

}
