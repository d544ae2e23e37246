/*
 * Writes a fixed text into the page, either in the header phase or the body phase as chosen by the
 * constructor's flag. Expansion through EnvExpander with the context's properties starts off and
 * is turned on with setExpand.
 */
package com.pelrifen.analysis.web;

import ilex.util.EnvExpander;

import java.io.PrintWriter;

public class InsertElement
	extends PageElement
{
	private String text;
	private boolean htmlHeader;
	private boolean expand;

	public InsertElement(String text, boolean htmlHeader)
	{
		super();
		setText(text);
		this.htmlHeader = htmlHeader;
		this.expand = false;
	}

	@Override
	public void run(PrintWriter writer, UserContext ctx)
	{
		String t = text;
		if (expand)
			t = EnvExpander.expand(text, ctx.getProperties());
		// When htmlHeader is true, this body pass prints nothing, because htmlHeader() prints the
		// text instead.
		if (!htmlHeader)
			writer.println(t);
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return this.text;
	}

	@Override
	public void htmlHeader(PrintWriter writer, UserContext ctx)
	{
		String t = text;
		if (expand)
			t = EnvExpander.expand(text, ctx.getProperties());
		if (htmlHeader)
			writer.println(t);
	}
	
	public void setExpand(boolean tf)
	{
		expand = tf;
	}
}
