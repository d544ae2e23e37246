package com.pelrifen.dcstool.exec;

import ilex.util.FailureException;

/**
Exception thrown by RPE during initialization or execution.
*/
public class RetProcExecException extends FailureException
{
	/**
	 * Carries only a message describing why setup or a run failed.
	 */
	public RetProcExecException(String msg)
	{
		super(msg);
	}
}
