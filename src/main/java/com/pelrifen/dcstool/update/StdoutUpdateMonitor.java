package com.pelrifen.dcstool.update;

/** 
* This is a basic monitor that simply dumps its messages to System.out.
*/

public class StdoutUpdateMonitor implements UpdateMonitor
{
	/** Simply dump messages to System.out.
	 @param str the string to print.
  	*/
	public void println(String str) { System.out.println(str); }
}
