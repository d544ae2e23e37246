package com.pelrifen.analysis.web;

/**
Thrown when a page element or chart cannot be rendered.
*/
public class WebPageException extends Exception
{
	/**
	Constructor.
	@param msg the message
	*/
	public WebPageException(String msg)
	{
		// WebPage.render catches this for each element and prints the message in the page, so the
		// message should be fit to show.
		super(msg);
	}
}
