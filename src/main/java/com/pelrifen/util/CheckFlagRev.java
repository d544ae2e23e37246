package com.pelrifen.util;

/**
Called from ResourceFactory when the DcpMsg flag's rev value is being 
returned.
If the current flag rev value requires the application to be upgraded,
terminate after a short delay.
*/
public class CheckFlagRev
{
	/**
	 * Guards the exit thread so it starts at most once per process.
	 */
	static boolean checked = false;

	/** only checks it once per execution */
	public static synchronized void checkFlagRev(int rev)
	{
		// Only a rev of 'K' schedules termination; every other value returns with no effect.
		if (rev != 'K' || checked)
			return;
		checked = true;
		Thread t = new Thread()
		{
			public void run()
			{
				// Exits 5 seconds later, whether the sleep completes or is interrupted.
				try { sleep(5000); }
				catch(InterruptedException ex) {}
				System.exit(0);
			}
		};
		t.start();
	}
}
