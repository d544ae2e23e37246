/*
 * Writes a string table as HTML, using the first row as the header and every later row as a body
 * row. A null or empty table writes nothing. The web site's table style class is applied when set;
 * otherwise fixed border attributes are used.
 */
package com.pelrifen.analysis.web;

import java.io.PrintWriter;

public class HtmlTableRenderer
	extends TableRenderer
{
	@Override
	public void render(
		PrintWriter out, UserContext ctx, TsPlotParms parms, String[][] table)
	{
        if (table == null || table.length == 0)
            return;

        String[] headers = table[0];
        int numcols = headers.length;

        String tabStyle = WebSite.getInstance().getHtmlTableStyle();
        if (tabStyle == null)
            out.println("<table border=\"4\" rules=\"all\" align=\"center\" >");
        else
            out.println("<table class=\"" + tabStyle + "\" >");
        
        String title = parms.getTitle();
        if (title != null)
            out.println("  <caption>" + title + "</caption>");

        // Print headers & table
        out.println("  <thead><tr>");
        for(int i = 0; i < numcols; i++)
            out.println("    <th" + (tabStyle == null ? ">" : " class=\"" + tabStyle + "\">") + headers[i] + "</th>");
        out.println("  </tr></thead>");

        for(int r = 1; r < table.length; r++)
        {
            String[] row = table[r];
            // With a style class, body rows alternate between the class plus "_odd" and "_even",
            // starting with _odd at r = 1.
            out.println("  <tr" + (tabStyle==null ? ">" :
                " class=\"" + tabStyle + (r%2==1?"_odd":"_even") + "\">"));

            // Columns follow the header row's length, so every row needs at least that many cells.
            // Null cells print as "-".
            for(int i = 0; i < numcols; i++)
            {
                String s = table[r][i];
                if (s == null)
                    s = "-";
                out.println("    <td align=\"center\">" + s + "</td>");
            }
            out.println("  </tr>");
        }

        out.println("</table>");
	}
}
