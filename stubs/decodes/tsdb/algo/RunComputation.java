// Stand-in for the computation processor host: runs one computation from the database over a time range and saves its outputs.
package decodes.tsdb.algo;

import decodes.tsdb.DbCompAlgorithm;
import decodes.tsdb.DbComputation;
import decodes.tsdb.TimeSeriesDb;
import decodes.tsdb.TsdbAppTemplate;
import decodes.util.CmdLineArgs;

import ilex.cmdline.StringToken;
import ilex.util.IDateFormat;

import java.util.Date;

/**
 * Plain host for time-slice algorithms:
 * <pre>RunComputation [-c tsdb.conf] [-S since] [-U until] comp-id-or-name</pre>
 * Reads the computation, makes its algorithm's exec class, feeds it the input series for the
 * range (default: the last day) and saves the outputs and the changed input flags.
 */
public class RunComputation extends TsdbAppTemplate
{
	private StringToken sinceArg = new StringToken("S", "Since Time", "", 16, "");
	private StringToken untilArg = new StringToken("U", "Until Time", "", 16, "");
	private StringToken compArg = new StringToken("", "computation id or name", "", 3, "");

	/** Logs to runcomp.log. */
	public RunComputation()
	{
		super("runcomp.log");
	}

	@Override
	protected void addCustomArgs(CmdLineArgs cmdLineArgs)
	{
		cmdLineArgs.addToken(sinceArg);
		cmdLineArgs.addToken(untilArg);
		cmdLineArgs.addToken(compArg);
	}

	@Override
	protected void runApp()
		throws Exception
	{
		String s = compArg.getValue().trim();
		DbComputation comp = s.matches("\\d+") ? theDb.getComputationById(Integer.parseInt(s))
			: theDb.getComputationByName(s);
		Date until = untilArg.getValue().length() > 0 ? IDateFormat.parse(untilArg.getValue()) : new Date();
		Date since = sinceArg.getValue().length() > 0 ? IDateFormat.parse(sinceArg.getValue())
			: new Date(until.getTime() - 86400000L);
		AW_AlgorithmBase algo = run(theDb, comp, since, until);
		algo.shutdown();
		System.out.println("Ran computation " + comp.getId() + " '" + comp.getName() + "' from "
			+ since + " until " + until);
	}

	/**
	 * Runs the computation once.
	 * @param db the database
	 * @param comp the computation, with its algorithm id
	 * @param since first slice time
	 * @param until last slice time
	 * @return the algorithm object after the run
	 * @throws Exception on any failure
	 */
	public static AW_AlgorithmBase run(TimeSeriesDb db, DbComputation comp, Date since, Date until)
		throws Exception
	{
		DbCompAlgorithm algo = db.getAlgorithmById(comp.getAlgorithmId());
		AW_AlgorithmBase exec = (AW_AlgorithmBase)Class.forName(algo.getExecClass())
			.getDeclaredConstructor().newInstance();
		comp.setDataSourceId(db.getDataSourceId(comp.getAppId(), comp));
		exec.init(db, comp);
		exec.apply(since, until);
		return exec;
	}

	/**
	 * @param args command line
	 * @throws Exception on failure
	 */
	public static void main(String[] args)
		throws Exception
	{
		new RunComputation().execute(args);
	}
}
