/*
 * Converts ELEVATION values to FLOW through a rating table whose file is chosen by the DCP address
 * of the platform reporting ELEVATION. initAWAlgorithm follows the input's SDI to its data
 * descriptor, platform and DCP address. It then builds a TabRatingReader for
 * '<tableDir>/<address>.csv' after environment expansion. beforeTimeSlices loads a fresh
 * LookupTable through the addPoint and setXOffset callbacks. Each time slice looks up ELEVATION,
 * and afterTimeSlices drops the table and labels FLOW with depUnits.
 */
package com.pelrifen.analysis.algo;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.comp.ComputationParseException;
import decodes.comp.HasLookupTable;
import decodes.comp.LookupTable;
import decodes.comp.TabRatingReader;
import decodes.comp.TableBoundsException;
import decodes.tsdb.DbCompException;
import decodes.tsdb.DbIoException;
import decodes.tsdb.algo.AW_AlgorithmBase;

import ilex.util.EnvExpander;
import ilex.var.NamedVariable;

import java.util.Date;

/**
Algorithm rates ELEVATION to FLOW using a table file named after the DCP
address of the platform that reports the ELEVATION input.
*/
public class OpgTableRating extends AW_AlgorithmBase
	implements HasLookupTable
{
	String _inputNames[] = { "ELEVATION", };

	public double ELEVATION;


	LookupTable lookupTable = null;
	TabRatingReader tableReader = null;
	Date beginTime = null;
	Date endTime = null;

	/**
	 * Only DepUnits is recognised, matched without regard to case; other names are ignored.
	 */
	@Override
	public void setProperty(String name, String value)
	{
		if (name.equalsIgnoreCase("DepUnits"))
			depUnits = value;
	}
	
	@Override
	public void addPoint(double indep, double dep)
	{
		lookupTable.add(indep, dep);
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
	public void addShift(double indep, double shift)
	{
	}

	@Override
	public void clearTable()
	{
		lookupTable.clear();
	}

	NamedVariable FLOW = new NamedVariable("FLOW", 0);

	String _outputNames[] = { "FLOW", };

	public boolean exceedLowerBound = false;
	public String tableDir = "$DCSTOOL_HOME/opg-rating";
	public boolean exceedUpperBound = false;
	public String depUnits = "unknown";

	String _propertyNames[] = { "exceedLowerBound", "tableDir",
	"exceedUpperBound", "depUnits",};

	public OpgTableRating()
	{
	}

	@Override
	protected void initAWAlgorithm()
		throws DbCompException
	{
		_awAlgoType = AWAlgoType.TIME_SLICE;

		int dataId = getSDI("ELEVATION");
		// The cast requires the running database to be a TempestTsdb; any other kind throws
		// ClassCastException.
		TempestTsdb ttsdb = (TempestTsdb)tsdb;

		try
		{
			DataDescriptor dd = ttsdb.readDataDescriptor(dataId);
			int platformId = ttsdb.getPlatformId(dd);
			String dcpAddr = ttsdb.getDcpAddress(platformId);
			if (dcpAddr == null)
			{
				warning("Cannot determine DCP address for dataId=" + dataId + " (" + dd.getDisplayName() + ")");
				tableReader = null;
			}
			// Example: with the default tableDir and address 'ABCD1234', the file is
			// $DCSTOOL_HOME/opg-rating/ABCD1234.csv, with $DCSTOOL_HOME replaced by its value
			// through EnvExpander.
			String fn = EnvExpander.expand(tableDir + "/" + dcpAddr + ".csv");
			debug3("Constructing table reader for '" + fn + "'");
			tableReader = new TabRatingReader(fn);
		}
		catch (DbIoException ex)
		{
			warning("DbIoException initializing lookup table: " + ex);
			// After a database error, no table reader can be built, so initialisation fails.
			tableReader = null;
			throw new DbCompException("DbIoException initializing lookup table: " + ex);
		}
	}

	@Override
	protected void beforeTimeSlices()
		throws DbCompException
	{
		// The table is created before reading because the reader's addPoint callbacks add straight
		// into it.
		lookupTable = new LookupTable();
		lookupTable.setExceedLowerBound(exceedLowerBound);
		lookupTable.setExceedUpperBound(exceedUpperBound);
 		try
		{
			tableReader.readRatingTable(this);
		}
		catch(ComputationParseException ex)
		{
			String msg = "Cannot read rating table: " + ex;
			warning(msg);
			throw new DbCompException(msg);
		}
	}

	@Override
	protected void doAWTimeSlice() throws DbCompException
	{
		try
		{
			setOutput(FLOW, lookupTable.lookup(ELEVATION));
		}
		catch (TableBoundsException ex)
		{
			// The warning gives the table size and its minimum and maximum input, so the
			// out-of-range ELEVATION can be compared with the table's span. No FLOW is set for
			// this slice.
			warning("Table bounds exceeded on ELEVATION value at site "
				+ getSiteName("ELEVATION", null)
				+ ", ELEV=" + ELEVATION
				+ ", " + FLOW
				+ ", Table Size=" + lookupTable.size()
				+ ", Min=" + lookupTable.getMinInput()
				+ ", Max=" + lookupTable.getMaxInput());
		}
	}

	@Override
	protected void afterTimeSlices()
	{
		// A new table is built in every beforeTimeSlices call, so none is kept between runs.
		lookupTable = null;
		setOutputUnitsAbbr("FLOW", depUnits);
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
