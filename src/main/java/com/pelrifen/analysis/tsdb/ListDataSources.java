/*
 * Command-line listing that fetches every data source from the Tempest database and prints one
 * fixed-width row per source under a two-line header. Each row's method character is mapped
 * through MethodCode.fromCode and shown as the enum name. A DbIoException is printed to standard
 * error and ends the listing.
 */
package com.pelrifen.analysis.tsdb;

import decodes.tsdb.DbIoException;

import ilex.util.TextUtil;

import java.util.ArrayList;

public class ListDataSources
	extends TempestTsdbAppTemplate
{
	public ListDataSources()
	{
		super("util.log");
	}

	@Override
	public void runApp()
	{
		System.out.println("SrcId  AppId     Method     Sub-Name     CompId ");
		System.out.println("=====  =====  ============  ===========  ====== ");
		try
		{
			ArrayList<TsdbDataSource> sources = getTsdb().listDataSources();
			for(TsdbDataSource ds : sources)
			{
				System.out.print(TextUtil.setLengthLeftJustify(""+ds.getSourceId(), 7));
				System.out.print(TextUtil.setLengthLeftJustify(""+ds.getAppId(), 7));
				// A character that matches no MethodCode initial prints as Unknown.
				MethodCode mc = MethodCode.fromCode(ds.getMethodCode());
				System.out.print(TextUtil.strcenter(mc.toString(), 12)+"  ");
				System.out.print(TextUtil.setLengthLeftJustify(""+ds.getSubName(),13));
				System.out.println(TextUtil.setLengthLeftJustify(""+ds.getCompId(),6));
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
		ListDataSources app = new ListDataSources();
		app.execute(args);
	}

}
