package com.pelrifen.analysis.web;

import java.io.PrintWriter;

/**
 * Output a table specified in array to the HTML output stream.
 */
public abstract class TableRenderer
{
	/**
	 * The table's first row is the column headings.
	 */
	public abstract void render(PrintWriter writer, UserContext ctx,
			TsPlotParms parms, String[][] table);
}
