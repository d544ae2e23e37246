/*
 * Gives retrieval-process threads logging helpers that prefix each message with the thread's name
 * before passing it to the shared Logger at the matching level.
 */
package com.pelrifen.dcstool.exec;

import ilex.util.Logger;

public abstract class RetProcThread
	extends Thread
{
	/*
	 * Logging wrappers that prefix each message with the thread name.
	 */
	protected void debug1(    String msg)
	{	Logger.instance().debug1(    getName() + ": " + msg);   }

	protected void debug2(    String msg)
	{	Logger.instance().debug2(    getName() + ": " + msg);   }

	protected void debug3(    String msg)
	{	Logger.instance().debug3(    getName() + ": " + msg);   }

	protected void info(      String msg)
	{	Logger.instance().info(      getName() + ": " + msg);   }

	protected void warning(   String msg)
	{	Logger.instance().warning(   getName() + ": " + msg);   }

	/**
	 * For a thread named "poll", failure("timeout") logs "poll: timeout" as a failure.
	 */
	protected void failure(   String msg)
	{	Logger.instance().failure(   getName() + ": " + msg);   }


}
