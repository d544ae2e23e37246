/*
 * Command-line tool that prints every data descriptor from the time-series database as a
 * fixed-width table. main builds the app and passes the arguments to execute, and runApp fetches
 * the list, writes one row per descriptor to the current output, then flushes.
 */
package com.pelrifen.analysis.tsdb;

import decodes.tsdb.DbIoException;

import ilex.util.TextUtil;

import java.io.PrintWriter;
import java.util.ArrayList;

public class ListDataDescriptors extends TempestTsdbAppTemplate
{
	PrintWriter out;

	public ListDataDescriptors()
	{
		super("util.log");
		// The default output wraps standard out. setOutput can replace it, and runApp writes to
		// whichever writer is set when it runs.
		setOutput(new PrintWriter(System.out));
	}

	public void setOutput(PrintWriter out)
	{
		this.out = out;
	}

	public void runApp()
	{
		out.println("DataId SiteId    TS Name    Interval Stat Plat-Des  "
			+ "Dec-Sens  Tab# Units     Description     type #");
		out.println("====== ====== ============= ======== ==== ======== "
			+ "========== ==== ===== =================== ==== =");
		try
		{
			ArrayList<DataDescriptor> dds = getTsdb().listDataDescriptors();
			for(DataDescriptor dd : dds)
			{
				// Each width is one more than its column's run of '=' in the header. For example,
				// DataId gets 7 for six '=' plus a space, so the rows line up under the header.
				out.print(TextUtil.setLengthLeftJustify("" 
					+ dd.getDataId(), 7));
				out.print(TextUtil.setLengthLeftJustify("" 
					+ dd.getSiteId(),7));
				out.print(TextUtil.setLengthLeftJustify(
						dd.getTsName(), 14));
				out.print(TextUtil.setLengthLeftJustify(
					dd.getIntervalCode(), 9));
				out.print(TextUtil.setLengthLeftJustify(
					dd.getStatisticsCode(),5));
				out.print(TextUtil.setLengthLeftJustify(
					dd.getPlatformDesignator(), 9));
				out.print(TextUtil.setLengthLeftJustify(
					dd.getDecodesSensorName(), 11));
				out.print(TextUtil.setLengthLeftJustify(
					"" + dd.getTableNumber(), 5));
				out.print(TextUtil.setLengthLeftJustify(
					dd.getUnitsAbbr(), 6));
				out.print(TextUtil.setLengthLeftJustify(
					dd.getDescription(), 20));
				out.print(TextUtil.setLengthLeftJustify(
					"" + dd.getDataTypeId(), 5));
				// The last column prints a single Y or N from the numeric flag and ends the row.
				out.println("" + (dd.getIsNumeric() ? 'Y' : 'N'));
			}
			// The PrintWriter built around System.out does not flush automatically, so without
			// this call buffered rows could be lost.
			out.flush();
		}
		catch (DbIoException ex)
		{
			// A read failure is only reported on standard error. The flush above is skipped, so
			// the already printed header may stay in the buffer.
			System.err.println(ex);
			ex.printStackTrace(System.err);
		}
	}
	public static final void main(String args[])
		throws Exception
	{
		ListDataDescriptors app = new ListDataDescriptors();
		app.execute(args);
	}
}
