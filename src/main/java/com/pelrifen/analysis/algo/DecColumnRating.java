/*
 * Maps each input value to an output value through a rating table read from a decimal-column file.
 * The file path is fixed once in initAWAlgorithm. beforeTimeSlices builds a fresh LookupTable and
 * has the reader fill it through the HasLookupTable callbacks addPoint and setXOffset, so the
 * table must exist before reading starts. Each time slice looks up indep and sets dep, and
 * afterTimeSlices discards the table and applies outputUnits.
 */
package com.pelrifen.analysis.algo;

import decodes.comp.ComputationParseException;
import decodes.comp.DecColumnRatingReader;
import decodes.comp.HasLookupTable;
import decodes.comp.LookupTable;
import decodes.comp.TableBoundsException;
import decodes.tsdb.DbCompException;
import decodes.tsdb.algo.AW_AlgorithmBase;

import ilex.var.NamedVariable;

import java.util.Date;

/**
Algorithm reads a Decimal-Column rating table and looks up the dependent
value for each independent input value.
*/
public class DecColumnRating extends AW_AlgorithmBase
	implements HasLookupTable
{
	String _inputNames[] = { "indep", };

	public double indep;


	LookupTable lookupTable = null;
	LookupTable shiftTable = null;
	DecColumnRatingReader tableReader = null;
	Date beginTime = null;
	Date endTime = null;

	/**
	 * All property names and values passed here are ignored.
	 */
	@Override
	public void setProperty(String name, String value)
	{
	}
	
	@Override
	public void addPoint(double indep, double dep)
	{
		lookupTable.add(indep, dep);
	}

	/**
	 * Shift entries delivered by the reader are discarded.
	 */
	@Override
	public void addShift(double indep, double shift)
	{
	}

	@Override
	public void setXOffset(double xo)
	{
		lookupTable.setXOffset(xo);
	}

	@Override
	public void setBeginTime(Date bt)
	{
		beginTime = bt;
	}

	@Override
	public void setEndTime(Date et)
	{
		endTime = et;
	}

	@Override
	public void clearTable()
	{
		lookupTable.clear();
	}

	NamedVariable dep = new NamedVariable("dep", 0);

	String _outputNames[] = { "dep", };

	public boolean exceedLowerBound = false;
	public String tableDir = "$DECODES_INSTALL_DIR/rating";
	public String tableName = "";
	public boolean exceedUpperBound = false;
	public String headerLineStart = "ght";
	public String outputUnits = "cfs";


	String _propertyNames[] = { "exceedLowerBound", "tableDir", "tableName",
	"exceedUpperBound", "headerLineStart", "outputUnits",};

	public DecColumnRating()
	{
	}

	@Override
	protected void initAWAlgorithm()
		throws DbCompException
	{
		_awAlgoType = AWAlgoType.TIME_SLICE;

		// An empty tableName defaults to the site name of indep plus '.tab'. For example, with
		// site 'ABC' and the default tableDir, the path becomes
		// '$DECODES_INSTALL_DIR/rating/ABC.tab'.
		if (tableName.length() == 0)
		{
			// default table name is '<sitename>.tab'
			tableName = getSiteName("indep");
			if (tableName == null)
				throw new DbCompException(
				"No site name for independent variable with SDI="
				+ getSDI("indep"));
			tableName = tableName + ".tab";
		}
		String p = tableDir + "/" + tableName;
		debug3("Constructing Tab reader for '" + p + "'");
		tableReader = new DecColumnRatingReader(p);
	}

	@Override
	protected void beforeTimeSlices()
		throws DbCompException
	{
		// Building a new table for each run keeps points from an earlier run out of this one.
		lookupTable = new LookupTable();
		lookupTable.setExceedLowerBound(exceedLowerBound);
		lookupTable.setExceedUpperBound(exceedUpperBound);
 		try
		{
			tableReader.setHeaderLineStart(headerLineStart);
			tableReader.readRatingTable(this);
		}
		catch(ComputationParseException ex)
		{
			String msg = "Cannot read Decimal-Column rating table: " + ex;
			warning(msg);
			throw new DbCompException(msg);
		}
	}

	@Override
	protected void doAWTimeSlice() throws DbCompException
	{
		try
		{
			// When lookup throws TableBoundsException, the slice only logs a warning and sets no
			// output for that time.
			setOutput(dep, lookupTable.lookup(indep));
		}
		catch (TableBoundsException ex)
		{
			warning("Table bounds exceeded on indep value at site "
				+ getSiteName("indep", null));
		}
	}

	@Override
	protected void afterTimeSlices()
	{
		// With the table dropped here, addPoint, setXOffset and clearTable need beforeTimeSlices
		// to run again before they are used.
		lookupTable = null;
		setOutputUnitsAbbr("dep", outputUnits);
	}
	
	@Override
	public String[] getInputNames()
	{
		return _inputNames;
	}

	@Override
	public String[] getOutputNames()
	{
		return _outputNames;
	}

	@Override
	public String[] getPropertyNames()
	{
		return _propertyNames;
	}
}
