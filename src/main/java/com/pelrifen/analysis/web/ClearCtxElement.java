package com.pelrifen.analysis.web;

import java.io.PrintWriter;

/**
Clears the user context.
*/
public class ClearCtxElement
    extends PageElement
{
    /**
    Constructor.
    */
    public ClearCtxElement()
    {
        super();
    }

    /**
    Called each time the element is run/rendered.
    @param out the output writer
    @param userContext user context for this report
    */
    public void run(PrintWriter out, UserContext userContext)
    {
        // Everything is wiped, including groups and properties that later elements on the page
        // would otherwise see.
        userContext.clear();
    }
}
