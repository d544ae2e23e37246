/*
 * Command-line listing that prints each table number from the Tempest database with its data-ID
 * count, estimated values per year and creation time. The first three columns are padded to 8, 7
 * and 12 characters to line up under the header, and database errors go to standard error.
 */
package com.pelrifen.analysis.tsdb;

import decodes.tsdb.DbIoException;

import ilex.util.TextUtil;

import java.util.ArrayList;

public class ListTableNumbers
	extends TempestTsdbAppTemplate
{
	public ListTableNumbers()
	{
		super("util.log");
	}

	@Override
	public void runApp()
	{
		System.out.println("Number  # IDs  #Vals/Year  Created      ");
		System.out.println("======  =====  ==========  ===========  ");
		try
		{
			ArrayList<TableNumber> tnl = getTsdb().listTableNumbers();
			for(TableNumber tn : tnl)
			{
				System.out.print(TextUtil.setLengthLeftJustify(""+tn.getTableNumber(), 8));
				System.out.print(TextUtil.setLengthLeftJustify(""+tn.getNumDataIds(),7));
				System.out.print(TextUtil.setLengthLeftJustify(""+tn.getEstAnnualValues(),12));
				// Printed unpadded in Date.toString form, ending the row.
				System.out.println(tn.getCreationTime().toString());
			}
		}
		catch (DbIoException ex)
		{
			System.err.println(ex);
			ex.printStackTrace(System.err);
		}
	}

	public static final void main(String args[])
		throws Exception
	{
		ListTableNumbers app = new ListTableNumbers();
		app.execute(args);
	}

}
