// Stand-in for decodes.tsdb.RecordRangeHandle: the task-list record numbers read for an application.
package decodes.tsdb;

import java.util.ArrayList;

/** Holds the task-list record numbers read for one application. */
public class RecordRangeHandle
{
	private int appId;
	private ArrayList<Integer> recNums = new ArrayList<Integer>();

	/** @param appId the loading application id */
	public RecordRangeHandle(int appId)
	{
		this.appId = appId;
	}

	/** @param recNum a task-list record number */
	public void addRecNum(int recNum)
	{
		recNums.add(recNum);
	}
}
