/*
 * Writes a control that calls the page's gotoPage function with the configured page. It is an
 * anchor when showAsLink is set and a button otherwise, labelled with buttonText.
 */
package com.pelrifen.analysis.web;

import java.io.PrintWriter;

public class SubmitElement extends PageElement
{
	private String page = null;
	private String buttonText = "Get Result";
	/**
	 * Defaults to false, so a button is written unless this is set.
	 */
	private boolean showAsLink;

	public SubmitElement()
	{
		this.page = null;
		this.buttonText = "Get Result";
	}

	@Override
	public void run(PrintWriter out, UserContext ctx)
	{
		// In link form the onclick returns false, so the browser does not also follow the href
		// after gotoPage runs.
		if (showAsLink)
			out.println("<a href=\"" +
				page + "\" onclick=\"gotoPage('" + page + "'); return false\">"
				+ buttonText + "</a>");
		else
		out.println("<input type=\"button\" value=\"" + buttonText + "\" "
			+ "onClick=\"gotoPage('" + page + "')\"/>");
	}

	public void setPage(String page)
	{
		this.page = page;
	}

	public String getPage()
	{
		return page;
	}

	public void setButtonText(String buttonText)
	{
		this.buttonText = buttonText;
	}

	public String getButtonText()
	{
		return buttonText;
	}

	public void setShowAsLink(boolean tf)
	{
		showAsLink = tf;
	}

	public boolean getShowAsLink()
	{
		return showAsLink;
	}
}
