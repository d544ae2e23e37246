package com.pelrifen.analysis.alarms;

import ilex.util.Logger;

/**
AlarmActionExceptions are thrown when an alarm action encounters a problem.
The message is logged as a failure when the exception is created.
*/
public class AlarmActionException extends Exception
{
    /**
     * Each construction writes a failure log entry, even if the exception is later caught.
     */
    public AlarmActionException(String msg)
    {
    	super(msg);
		Logger.instance().failure(msg);
    }
}
