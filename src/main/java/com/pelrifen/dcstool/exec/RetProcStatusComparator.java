/*
 * Orders RetProcStatus records by one key chosen at construction, then by a fixed chain of
 * tie-breakers: name, last retrieval, next run, status, this run's messages, today's messages and
 * data source. String keys compare lexically and numeric keys numerically, both ascending.
 */
package com.pelrifen.dcstool.exec;

import java.util.Comparator;

class RetProcStatusComparator
	implements Comparator
{
	static final int ByName         = 0;
	static final int ByStatus       = 1;
	static final int ByMsgsThisRun  = 2;
	static final int ByMsgsToday    = 3;
	static final int ByDataSource   = 4;
	static final int ByLastRetrieval= 5;
	static final int ByNextRun      = 6;
	
	/**
	 * Expected to be one of the By constants; any other value skips the primary key and sorts by
	 * the tie-break chain alone.
	 */
	int sortBy;

	/**
	 * Constructor, takes sort criteria
	 * @param sortBy the sort criteria from the constants in this file
	 */
	RetProcStatusComparator(int sortBy)
	{
		this.sortBy = sortBy;
	}

	/**
	 * Compare two RetProcStatus records
	 * @param o1 the first
	 * @param o2 the second
	 * @return negative if o1 sorts before o2, positive if after, 0 if equal
	 */
	public int compare(Object o1, Object o2)
	{
		// Any object that is not a RetProcStatus causes a ClassCastException here.
		RetProcStatus rps1 = (RetProcStatus) o1;
		RetProcStatus rps2 = (RetProcStatus) o2;
		int ret = 0;
		
		// Sort-specific Rank:
		switch(sortBy)
		{
		case ByName:
			ret = rps1.getName().compareTo(rps2.getName());
			if (ret != 0)
				return ret;
			break;
		case ByStatus:
			ret = rps1.status.compareTo(rps2.status);
			if (ret != 0)
				return ret;
			break;
		case ByMsgsThisRun:
			ret = Long.compare(rps1.msgsThisRun, rps2.msgsThisRun);
			if (ret != 0)
				return ret;
			break;
		case ByMsgsToday:
			// Example: msgsToday 5 against 12 gives a negative result, so the record with 5 sorts
			// first.
			ret = Long.compare(rps1.msgsToday, rps2.msgsToday);
			if (ret != 0)
				return ret;
			break;
		case ByDataSource:
			ret = rps1.dataSourceName.compareTo(rps2.dataSourceName);
			if (ret != 0)
				return ret;
			break;
		case ByLastRetrieval:
			ret = Long.compare(rps1.lastRetrieval, rps2.lastRetrieval);
			if (ret != 0)
				return ret;
			break;
		case ByNextRun:
			ret = Long.compare(rps1.nextRun, rps2.nextRun);
			if (ret != 0)
				return ret;
			break;
		}
		
		// Tie-breakers:
		ret = rps1.getName().compareTo(rps2.getName());
		if (ret != 0)
			return ret;
		ret = Long.compare(rps1.lastRetrieval, rps2.lastRetrieval);
		if (ret != 0)
			return ret;
		ret = Long.compare(rps1.nextRun, rps2.nextRun);
		if (ret != 0)
			return ret;
		ret = rps1.status.compareTo(rps2.status);
		if (ret != 0)
			return ret;
		ret = Long.compare(rps1.msgsThisRun, rps2.msgsThisRun);
		if (ret != 0)
			return ret;
		ret = Long.compare(rps1.msgsToday, rps2.msgsToday);
		if (ret != 0)
			return ret;
		ret = rps1.dataSourceName.compareTo(rps2.dataSourceName);
		if (ret != 0)
			return ret;

		return 0;
	}
	
	public boolean equals(Object ob)
	{
		return false;
	}
}
