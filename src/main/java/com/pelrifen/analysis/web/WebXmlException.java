package com.pelrifen.analysis.web;

/**
Thrown when a web site, page or chart file cannot be read or is not valid.
*/
public class WebXmlException extends Exception
{
	/**
	Constructor.
	@param msg the message
	*/
	public WebXmlException(String msg)
	{
		// Carries only a message; no underlying cause is chained.
		super(msg);
	}
}
