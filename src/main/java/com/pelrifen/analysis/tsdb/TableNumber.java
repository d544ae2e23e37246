/*
 * Mutable holder for one table number with its data-ID count, estimated values per year and
 * creation time, as printed by ListTableNumbers.
 */
package com.pelrifen.analysis.tsdb;

import java.util.Date;

public class TableNumber
{
	private int tableNumber;
	private int numDataIds;
	private int estAnnualValues;
	private Date creationTime;
	
	public TableNumber(int tableNumber, int numDataIds,
		int estAnnualValues, Date creationTime)
	{
		this.tableNumber = tableNumber;
		this.numDataIds = numDataIds;
		this.estAnnualValues = estAnnualValues;
		// The Date is stored as given, so later changes to that object show through
		// getCreationTime.
		this.creationTime = creationTime;
	}

	public int getTableNumber()
	{
		return tableNumber;
	}

	public int getNumDataIds()
	{
		return numDataIds;
	}

	public int getEstAnnualValues()
	{
		return estAnnualValues;
	}
	
	public Date getCreationTime()
	{
		return creationTime;
	}
	
	public void setTableNumber(int x) { tableNumber = x; }
	public void setNumDataIds(int x) { numDataIds = x; }
	public void setEstAnnualValues(int x) { estAnnualValues = x; }
	public void setCreationTime(Date x) { creationTime = x; }

	
}
