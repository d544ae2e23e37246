package com.pelrifen.analysis.web;

import java.util.ArrayList;

/**
 * Holds a list of WebSites.
 */
public class TempestWebSingleton
{
	/**
	 * The list is never initialized or used in this class.
	 */
	private ArrayList<WebSite> webSites;

}
