package com.pelrifen.analysis.tsdb;

import decodes.tsdb.CompFilter;
import decodes.tsdb.DbComputation;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;

/**
Class which filters computations, e.g. from a gui list.
*/
public class TempestCompFilter extends CompFilter
{
	private LimitsHelper limitsHelper;
	private String module = "TempestCompFilter";
	
	public TempestCompFilter(LimitsHelper limitsHelperIn)
	{
		super();
		limitsHelper = limitsHelperIn;
	}
	
	@Override
	/** 
	 * Override of CompFilter's 'passes' method using Tempest objects 
	 * as parameters. Objects that don't pass are filtered out of
	 * computation gui lists.
	 * @return true if the dbComp should be shown in output list, false otherwise.
	 */
	public boolean passes(DbComputation dbComp)
	{
		if (!super.passes(dbComp))
			return false;

		try
		{
			// Loads the algorithm IDs before they are compared; on failure the getters below
			// return whatever values they already hold.
			limitsHelper.getAlgorithmIds();
		}
		catch (DbIoException e)
		{
			Logger.instance().warning(module+" Unable to read the"
				+ " Algorithm Ids "+e.getMessage());
		}
		
		int dbCompAlgoId = dbComp.getAlgorithmId();
		
		// Computations using any of the value or rate-of-change limit algorithms are always hidden
		// from the list.
		if (dbCompAlgoId == limitsHelper.getValueAlgoId() ||
			dbCompAlgoId == limitsHelper.getRoc_10min_AlgoId() ||
			dbCompAlgoId == limitsHelper.getRoc_15min_AlgoId() ||
			dbCompAlgoId == limitsHelper.getRoc_20min_AlgoId() ||
			dbCompAlgoId == limitsHelper.getRoc_30min_AlgoId() ||
			dbCompAlgoId == limitsHelper.getRoc_5min_AlgoId() ||
			dbCompAlgoId == limitsHelper.getRoc_day_AlgoId() ||
			dbCompAlgoId == limitsHelper.getRoc_hour_AlgoId() )
		{
			return false;
		}
		
		return true;
	}
	
}
