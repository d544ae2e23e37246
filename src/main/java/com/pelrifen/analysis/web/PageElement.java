package com.pelrifen.analysis.web;

import com.pelrifen.analysis.jfree.TSConverter;

import decodes.tsdb.DbIoException;

import java.io.PrintWriter;

/**
Base class for the elements of a web page. A page is rendered in two passes:
htmlHeader on every element (inside the HTML head), then run on every element
(inside the body).
*/
public abstract class PageElement
{
	/** The page holding this element */
	protected WebPage parent = null;

	/**
	Sets the page holding this element.
	@param parent the page
	*/
	public void setParent(WebPage parent)
	{
		// parent stays null until this is called, so init or run code that uses it needs the page
		// set first.
		this.parent = parent;
	}

	/**
	Called once after the whole page has been read. Default does nothing.
	*/
	public void init()
	{
	}

	/**
	Writes this element's part of the HTML head. Default writes nothing.
	@param out the output writer
	@param ctx the user context
	*/
	public void htmlHeader(PrintWriter out, UserContext ctx)
		throws DbIoException, WebPageException
	{
	}

	/**
	Writes this element's part of the HTML body.
	@param out the output writer
	@param ctx the user context
	*/
	public abstract void run(PrintWriter out, UserContext ctx)
		throws DbIoException, WebPageException;

	/**
	Formats a name for display: blanks around it, underscores to blanks.
	@param nm the name
	@return the formatted name
	*/
	protected String formatName(String nm)
	{
		// Delegates to TSConverter, so names shown in page text are formatted exactly as
		// TSConverter.formatName formats them.
		return TSConverter.formatName(nm);
	}
}
