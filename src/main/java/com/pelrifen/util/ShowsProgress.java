package com.pelrifen.util;

/**
This interface allows an algorithm to show progress on its operation.
The progress method will be overridden by an operation that needs to
show a semi-real time progress/status.
*/
public interface ShowsProgress
{
	/**
	 * Called with a status message to report progress.
	 */
	public void progress(String message);
}
