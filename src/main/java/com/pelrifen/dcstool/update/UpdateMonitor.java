package com.pelrifen.dcstool.update;

/** Interface for displaying or logging messages about the update progress.
*/

public interface UpdateMonitor
{
	/** print a string with a new-line at the end.
  	*@param str the string to print.
 	*/
	public void println(String str);
}
