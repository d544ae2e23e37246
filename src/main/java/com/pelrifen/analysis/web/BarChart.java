/*
 * Chart exec that ChartExec.getChartExec returns for type "bar"; its run writes nothing.
 */
package com.pelrifen.analysis.web;

import decodes.tsdb.DbIoException;

import java.io.PrintWriter;

public class BarChart
    extends ChartExec
{
    public void run(PrintWriter out, UserContext userContext)
        throws DbIoException
    {

    }
}
