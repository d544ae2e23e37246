/*
 * Picks a table columnizer from the chart spec's columnizer name, runs it to build a string table,
 * and passes that table to the renderer given through setRenderer. The base TableColumnizer is
 * used when the name is blank, the TableStyle enum is missing, the value is not found, or its
 * class cannot be loaded or instantiated.
 */
package com.pelrifen.analysis.web;

import decodes.db.DbEnum;
import decodes.db.EnumValue;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.io.PrintWriter;

public class TableChart
	extends ChartExec
{
	private TableColumnizer columnizer = null;
	private TableRenderer renderer = null;


	public TableChart()
	{ 
	
	}

	@Override
	public void run(PrintWriter out, UserContext ctx)
		throws DbIoException, WebPageException
	{
		// Determine the Columnizer based on the spec.
		String s = this.chartSpec.getColumnizer();
		
		// The default is assigned first so that every warning branch below still leaves a usable
		// columnizer.
		columnizer = new TableColumnizer();
		if (s != null && s.trim().length() > 0)
		{
			DbEnum de = ctx.getTsdb().readDbEnum("TableStyle");
			if (de == null)
				Logger.instance().warning("No 'TableStyle' enum. Will use default columnizer.");
			else
			{
				// "site-sensor" is matched before the enum lookup, but it is only reached when the
				// TableStyle enum exists.
				if (s.trim().equalsIgnoreCase("site-sensor"))
				{
					columnizer = new SensorColumnizer();
				}
				else
				{
					EnumValue ev = de.findEnumValue(s.trim());
					if (ev == null)
						Logger.instance().warning("No 'TableStyle' enum value '" + s + "'. Will use default columnizer.");
					else
					{
						try
						{
							Class c = ev.getExecClass();
							// A class that is not a TableColumnizer throws ClassCastException
							// here. The general catch below handles it and keeps the default.
							columnizer = (TableColumnizer) c.newInstance();
						}
						catch (ClassNotFoundException ex)
						{
							Logger.instance().warning("'TableStyle' enum value '"
								+ s + "' cannot load class '" + ev.execClassName + "'");
						}
						catch (Exception ex)
						{
							Logger.instance().warning("'TableStyle' enum value '"
								+ s + "' cannot create instance of '" + ev.execClassName + "': " + ex);
						}
					}
				}
			}
		}

		// The sort order goes to whichever columnizer was chosen.
		columnizer.setSortOrder(chartSpec.getSortOrder());
		TsPlotParms parms = this.getTsPlotParms(ctx);

		String[][] table = columnizer.columnize(ctx, parms);

		// A null table means the base columnizer found no data, and nothing is rendered. Otherwise
		// a renderer must already have been set through setRenderer.
		if (table != null)
		{
			renderer.render(out, ctx, parms, table);
		}
	}

	/**
	 * Assigns the renderer used to draw the table.
	 * @param renderer
	 */
	public void setRenderer(TableRenderer renderer)
	{
		this.renderer = renderer;
	}

}
