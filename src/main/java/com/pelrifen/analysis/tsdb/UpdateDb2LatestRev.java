/*
 * Command-line tool that upgrades the database schema by handing the connected time-series
 * database to DbUpdater in runApp. The overridden setup steps print progress lines to standard
 * output. When a step fails, it sets abortExecute instead of throwing, so problems are reported as
 * messages. Progress from the updater also goes to standard output, because this class is its
 * progress sink.
 */
package com.pelrifen.analysis.tsdb;

import com.pelrifen.util.ShowsProgress;

import decodes.util.CmdLineArgs;
import decodes.util.DecodesSettings;

/**

* Command-line program to update DCST database to the latest schema revision.
*/
public class UpdateDb2LatestRev extends TempestTsdbAppTemplate
	implements ShowsProgress
{
	public UpdateDb2LatestRev()
	{
		super("util.log");
	}
	
	public void progress(String msg)
	{
		System.out.println(msg);
	}

	/** Adds no custom command line arguments. */
	@Override
	public void addCustomArgs(CmdLineArgs cmdLineArgs)
	{
	}

	/** Reads the DECODES properties and aborts if the database is not SQL. */
	@Override
	protected void readDecodesProperties()
		throws Exception
	{
		progress("Reading 'decodes.properties'");
		super.readDecodesProperties();
		// Only edit database type code 2 lets the upgrade go on; any other value logs a message
		// and sets abortExecute.
		if (DecodesSettings.instance().editDatabaseTypeCode != 2)
		{
			progress("DECODES database is not SQL, will abort upgrade.");
			abortExecute = true;
		}
	}

	@Override
	public void createDatabase()
		throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		try
		{
			// Any exception from the superclass is caught here, so none of the declared exceptions
			// reach the caller; the run is flagged to abort instead.
			super.createDatabase();
		}
		catch(Exception ex)
		{
			progress("Cannot access the time-series database. "
				+ "Disregard this and above (fatal) messages if you are not "
				+ "using one.");
			progress("If you are using a Time Series DB, this code will not "
				+ "be able to update it to the latest version.");
			abortExecute = true;
		}
	}
	
	@Override
	public boolean tryConnect()
	{
		// The superclass result is returned unchanged; a false result also sets abortExecute.
		boolean ret = super.tryConnect();
		if (!ret)
		{
			progress("Could not connect to database, will abort.");
			abortExecute = true;
		}
		return ret;
	}

	/** Define the application specific behavior. */
	@Override
	public void runApp()
	{
		// Passing this instance routes the updater's messages through progress to standard output.
		DbUpdater updater = new DbUpdater(getTsdb(), this);
		updater.doUpdate();
	}

	public static void main(String[] args)
		throws Exception
	{
		UpdateDb2LatestRev app = new UpdateDb2LatestRev();
		app.execute(args);
	}
}
