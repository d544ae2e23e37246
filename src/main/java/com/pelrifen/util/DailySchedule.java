/*
 * Computes repeated run times anchored to a time of day. setup places the first slot after
 * midnight and justRan moves it forward by whole intervals until it is past now, so callers poll
 * isTimeToRun and then call justRan.
 */
package com.pelrifen.util;

import decodes.util.TimeOfDay;

import java.util.Date;

/**
Handle running scheduled stuff everyday at some specific time.
*/
public class DailySchedule
{
	long nextRunTime;
	long runInterval;

	public DailySchedule(int startSecondOfDay, int runIntervalSeconds)
	{
		setup(startSecondOfDay, runIntervalSeconds);
	}

	/**
	 * Example: start 13:00 with a 6 h interval reduces to 01:00 (46800, 25200, 3600 seconds), so
	 * runs fall at 01:00, 07:00, 13:00 and 19:00.
	 */
	public void setup(int startSecondOfDay, int runIntervalSeconds)
	{
		// First adjust the start time so that it is the first occurrance
		// in the day (but greater than zero).
		while(startSecondOfDay - runIntervalSeconds > 0)
			startSecondOfDay -= runIntervalSeconds;
		runInterval = runIntervalSeconds * 1000L;

		long now = System.currentTimeMillis();

		// Epoch millis modulo one day gives midnight UTC, not local midnight.
		long midnightToday = now - (now % 86400000L);
		nextRunTime = midnightToday + startSecondOfDay * 1000L;

		// Skips slots already past today, so the first run is the next future one.
		justRan();
	}


	public boolean isTimeToRun() {
		return System.currentTimeMillis() > nextRunTime;
	}

	public void justRan()
	{
		long now = System.currentTimeMillis();
		while (nextRunTime < now)
			nextRunTime += runInterval;
	}

	/** For testing */
	public static void main(String argv[])
	{
		if (argv.length != 2)
		{
			System.err.println("Usage DailySchedule HH:MM:SS(start) "
				+ "HH:MM:SS(int)");
			System.exit(0);
		}
		int start = TimeOfDay.hhmmss2seconds(argv[0]);
		int interval = TimeOfDay.hhmmss2seconds(argv[1]);
		DailySchedule ds = new DailySchedule(start, interval);
		while(true)
		{
			if (ds.isTimeToRun())
			{
				ds.justRan();
				System.out.println("Just Ran at " + new Date());
			}
			else
			{
				System.out.print(".");
				try { Thread.sleep(1000L); } 
				catch(InterruptedException ex) {}
			}
		}
	}

	public long getNextRunTime()
	{
		return nextRunTime;
	}
}
