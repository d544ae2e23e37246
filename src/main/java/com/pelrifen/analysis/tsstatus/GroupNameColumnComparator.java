/*
 * Orders TsGroup objects by group name without regard to case, and returns 0 at once when both
 * arguments are the same reference.
 */
package com.pelrifen.analysis.tsstatus;

import com.pelrifen.analysis.tsdb.TsGroup;

import java.util.Comparator;

class GroupNameColumnComparator implements Comparator
{
	public GroupNameColumnComparator()
	{}

	public int compare(Object gr1, Object gr2)
	{
		if (gr1 == gr2)
			return 0;
		TsGroup g1 = (TsGroup) gr1;
		TsGroup g2 = (TsGroup) gr2;
		String s1 = g1.getGroupName();
		String s2 = g2.getGroupName();

		return (s1.compareToIgnoreCase(s2));
	}
}
