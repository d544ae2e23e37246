// Stand-in for decodes.tsdb.CompFilter: filters computations by process and algorithm.
package decodes.tsdb;

/** Filters computations. -1 and null mean "any". */
public class CompFilter
{
	/** When false, the interval of a computation is not checked. */
	public static boolean doIntervalCheck = true;

	private int processId = -1;
	private int algoId = -1;
	private int siteId = -1;
	private int dataTypeId = -1;
	private String intervalCode = null;

	/** Makes a filter that passes everything. */
	public CompFilter()
	{
	}

	/**
	 * @param comp the computation
	 * @return true if it matches the process and algorithm of this filter
	 */
	public boolean passes(DbComputation comp)
	{
		if (processId != -1 && comp.getAppId() != processId)
			return false;
		if (algoId != -1 && comp.getAlgorithmId() != algoId)
			return false;
		return true;
	}

	/** @return the process (loading application) id, -1 = any */
	public int getProcessId() { return processId; }

	/** @return the algorithm id, -1 = any */
	public int getAlgoId() { return algoId; }

	/** @return the site id, -1 = any */
	public int getSiteId() { return siteId; }

	/** @return the data type id, -1 = any */
	public int getDataTypeId() { return dataTypeId; }

	/** @return the interval code, null = any */
	public String getIntervalCode() { return intervalCode; }
}
