package com.pelrifen.util;

/**
When passing signal notifications to applications, we cannot use
standard Java signal handling. We could use JNI to talk directly
to the O/S, but that's more trouble than it's worth. So we'll try
the signal file approach detailed below.
<p>
For example, LdexecEditor or StatusPanel would create a SignalFileSender, and
String iridiumd would create a SignalFileHandler and
then implement the SignalFileHandler interface.
<p>
Upon completion, the signal subsystem removes the signal file from
the signal-file directory.
*/
public interface SignalFileHandler
{
	/**
	  This method will be called when a signal is available.
	  <p>
	  Before this method is called, the signal's file in the signal
	  directory is deleted.
	  @param sigNum the signal number
	 */
	public void handleSignal(int sigNum);

}
